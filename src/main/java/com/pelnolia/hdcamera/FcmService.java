/*
 * Handles Firebase Cloud Messaging callbacks. A message that carries a notification payload passes
 * its title and body to showNotification, which fills a custom RemoteViews layout and posts the
 * result on the "notification_channel" channel.
 */
package com.pelnolia.hdcamera;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.ui.IconIds;
import app.ui.LayoutIds;
import app.ui.ViewIdRes;

/**
 * Turns each incoming message into a notification with a custom layout; when it has no notification
 * nothing is shown.
 */
public class FcmService extends FirebaseMessagingService {

    /**
     * Fills the custom layout's title, body and icon views; the result becomes the notification's
     * whole content view.
     */
    private RemoteViews createRemoteViews(String title, String body) {
        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), LayoutIds.notification_layout);
        remoteViews.setTextViewText(ViewIdRes.notification_title, title);
        remoteViews.setTextViewText(ViewIdRes.notification_body, body);
        remoteViews.setImageViewResource(ViewIdRes.notification_icon,  IconIds.app_icon);
        return remoteViews;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message.getNotification() != null) {
            showNotification(message.getNotification().getTitle(), message.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is not stored or sent anywhere; only its arrival is logged.
        Log.d("TAG", "Refreshed token received");
    }

    public void showNotification(String title, String body) {
        // Tapping the notification opens splashMainactivity with FLAG_ACTIVITY_CLEAR_TOP. The
        // PendingIntent is one-shot, and auto-cancel removes the notification after the tap.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "notification_channel").setSmallIcon( IconIds.app_icon).setAutoCancel(true).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}).setOnlyAlertOnce(true).setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, splashMainactivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE)).setContent(createRemoteViews(title, body));
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on every call is needed on Android O and later before posting,
            // and creating an existing id again is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel("notification_channel", "web_app", NotificationManager.IMPORTANCE_HIGH));
        }
        // The fixed id 0 means each new message replaces the previous notification.
        notificationManager.notify(0, builder.build());
    }
}
