package com.quadarel.genius.Networking;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Subscribes to the news topic of the chosen language (leaving the other one) and to the topic
 * named after the user's uid, which carries messages from friends. Sign-out leaves the uid topic.
 */
public class TopicSubscription {

    public void MainTopic() {
        subscribe("main", "main_en");
    }

    public void MainTopicEnglish() {
        subscribe("main_en", "main");
    }

    private void subscribe(String topic, String other) {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.subscribeToTopic(topic);
        messaging.unsubscribeFromTopic(other);
        messaging.subscribeToTopic(FirebaseAuth.getInstance().getUid());
    }
}
