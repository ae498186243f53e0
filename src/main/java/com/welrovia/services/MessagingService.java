/*
 * Handles push messages from Firebase Cloud Messaging. onMessageReceived logs the sender and, for
 * messages with a notification part, posts a system notification whose tap opens SplashActivity.
 * onNewToken forwards each refreshed registration token to ApiClient.
 */
package com.welrovia.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welrovia.R;
import com.welrovia.views.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public final class MessagingService extends FirebaseMessagingService {

    private void showNotification(String message) {
        Intent i = new Intent(this, SplashActivity.class);

        // CLEAR_TOP makes a tap reuse an existing SplashActivity in the task by clearing the
        // activities above it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once, and every notification shares
        // request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_flash_on)
                .setContentTitle("ECG Power")
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means each new notification replaces the previous one instead of adding
        // another.
        manager.notify(0, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("ECGMessageService", "From: " + remoteMessage.getFrom());

        // Data-only messages carry no notification part
        if (remoteMessage.getNotification() == null)
            return;

        Log.d("ECGMessageService", "Notification Message Body: " + remoteMessage.getNotification().getBody());

        showNotification(remoteMessage.getNotification().getBody());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        ApiClient.getInstance(this).updateToken(token);
    }
}
