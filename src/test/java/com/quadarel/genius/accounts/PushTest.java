/*
 * Feeds two messages straight to MyService.onMessageReceived, checks the notifications it posts,
 * then follows the tap on the friend notification. The player signed in by player() stays signed
 * in, so MainActivity forwards the tap to WelcomeToTheApp with that player's uid.
 */
package com.quadarel.genius.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quadarel.genius.MainActivity;
import com.quadarel.genius.Networking.MyService;
import com.quadarel.genius.WelcomeToTheApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

/** A push message becomes a notification whose tap opens the app through MainActivity. */
public class PushTest extends AccountTest {

    @Test
    public void notificationTapOpensTheApp() {
        String uid = player("Sami", 1, 0, 0);
        MyService service = Robolectric.buildService(MyService.class).create().get();
        Map<String, String> data = new HashMap<>();
        // The code value becomes the notification id, which is why the friend notification is read
        // back under 7.
        data.put("code", "7");
        data.put("title", "Ali");
        data.put("message", "Play with me");
        service.onMessageReceived(new RemoteMessage(data, null, null, "friend"));
        service.onMessageReceived(new RemoteMessage(null, "News", "New questions", "news"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification friend = shadowOf(manager).getNotification(7);
        // The title is the Arabic prefix, two spaces, then the title value from the data.
        assertEquals("رسالة جديدة من صديقك  Ali", shadowOf(friend).getContentTitle().toString());
        assertEquals("Play with me", shadowOf(friend).getContentText().toString());
        // The second message, which has no data map, is read back under id 10.
        assertEquals("News", shadowOf(shadowOf(manager).getNotification(10)).getContentTitle().toString());

        // The saved intent is the one the PendingIntent wraps, so starting MainActivity with it
        // does what a tap would do.
        Intent tap = shadowOf(friend.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        Intent home = started(start(MainActivity.class, tap));
        assertEquals(WelcomeToTheApp.class.getName(), home.getComponent().getClassName());
        assertEquals(uid, home.getStringExtra("Email"));
    }
}
