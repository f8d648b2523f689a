/*
 * Turns Firebase Cloud Messaging pushes into system notifications that open MainActivity. A data
 * payload supplies an integer code plus a title and message for sendNotification. A notification
 * payload is posted directly with code 10. Both paths set the shared intent field before
 * Notification wraps it in a PendingIntent, and notifications are posted only on Android 12 (API
 * 31) and later.
 */
package com.quadarel.genius.Networking;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quadarel.genius.MainActivity;
import com.quadarel.genius.R;

public class MyService extends FirebaseMessagingService {
    private static final String TAG = "MyService";
    FirebaseAuth mAuth;

    public MyService(){
        Log.i("xxx","s");
        mAuth=FirebaseAuth.getInstance();
    }
    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(TAG, "onNewToken: "+token);
        super.onNewToken(token);
    }

    SharedPreferences sharedpreferences;
    boolean reciveJobN,reciveMessageN,reciveJobE;
    String Job1;
    int code;
    Intent intent;
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Reads three boolean switches from the "MyPREFERENCES" store. Each defaults to true when
        // unset.
        sharedpreferences=getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        reciveJobN=sharedpreferences.getBoolean("Jobs",true);
        reciveMessageN=sharedpreferences.getBoolean("message",true);
        reciveJobE=sharedpreferences.getBoolean("JobsE",true);
        intent = new Intent(this, MainActivity.class);
        Log.i("xxx","From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Integer.parseInt throws NumberFormatException when "code" is missing or not a whole
            // number, so each data message needs a numeric code such as "7".
            code=Integer.parseInt(remoteMessage.getData().get("code"));
            Job1=remoteMessage.getData().get("Job");
            Log.i("xxx","Message data payload: " + remoteMessage.getData().get("code"));
            sendNotification(remoteMessage.getData().get("title"),
                    remoteMessage.getData().get("message"));


        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Shows the payload title followed by an empty username, with the body as the text.
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.S) {
                Notification("",remoteMessage.getNotification().getBody(),10,remoteMessage.getNotification().getTitle());
            }

        }
    }
    /**
     * Replaces every '.' with ','. For example, "a.b.c" becomes "a,b,c".
     */
    public static String EncodeString(String string) {
        return string.replace(".", ",");
    }



    private void sendNotification(String Username,String messageBody) {
        int Notificationcode=code;
        Log.i("xxxs","intside");

        intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.S) {
            // The fixed title is followed by the data "title" field, and the message code becomes
            // the notification id.
            Notification(Username,messageBody,Notificationcode,"رسالة جديدة من صديقك  ");
        }


    }
    private void Notification(String Username,String messageBody,int code,String Title){
        // With code 7, the channel id is "7" and the request code and notification id are both 7.
        // A later message with the same code replaces the notification on screen, while different
        // codes stack.
        String channelId = String.valueOf(code);

        // FLAG_MUTABLE declares the mutability that Android 12 and later require for every
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, code, intent, PendingIntent.FLAG_MUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.logo_1_round)
                .setLargeIcon(BitmapFactory.decodeResource( this.getResources(), R.mipmap.logo_1))
                .setContentTitle(Title+Username)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(code, notificationBuilder.build());




    }

}
