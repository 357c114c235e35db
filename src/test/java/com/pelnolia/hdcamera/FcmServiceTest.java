/*
 * Feeds FcmService two messages and checks that only the one carrying a notification title and
 * body posts a notification, and that its content intent opens splashMainactivity.
 */
package com.pelnolia.hdcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    @Test
    public void aPushShowsItsNotificationWhoseTapOpensTheMenu() {
        Bundle push = new Bundle();
        // RemoteMessage reads its notification title and body from these gcm.notification keys.
        push.putString("gcm.notification.title", "New filters");
        push.putString("gcm.notification.body", "Try them now");
        FcmService service = Robolectric.setupService(FcmService.class);
        service.onMessageReceived(new RemoteMessage(push));
        // A message with an empty bundle has no notification part and posts nothing, so the count
        // stays at one.
        service.onMessageReceived(new RemoteMessage(new Bundle()));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(splashMainactivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
