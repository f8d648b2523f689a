// Stand-in for Firebase Cloud Messaging's RemoteMessage: a data map with an optional notification, built by tests.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;
    private final String from;

    public RemoteMessage(Map<String, String> data, String title, String body, String from) {
        this.data = data == null ? new HashMap<>() : data;
        this.notification = title == null && body == null ? null : new Notification(title, body);
        this.from = from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Only title and body are kept here, while the Firebase Notification also carries fields such
     * as icon, image URL and channel id.
     */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
