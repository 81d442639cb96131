/*
 * Robolectric tests that build RemoteMessage bundles by hand and pass them to
 * MyFirebaseMessagingService.onMessageReceived. A message with a notification payload posts one
 * notification on tinetv_custom_notification_channel, whose sound is the raw
 * my_custom_notification resource. Null title and body fall back to fixed texts. A data-only
 * message posts nothing.
 */
package com.galtevan.tinetv;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
    private final NotificationManager manager =
            (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /** A message as the messaging host hands it over; a non-null title or body makes a notification payload. */
    private void receive(String title, String body, boolean withNotification) {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "m1");
        bundle.putString("kanal", "K1");
        // The gcm.n keys are added only for a notification message; with null title and body those
        // entries are null.
        if (withNotification) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    @Test
    public void notificationPayloadPostsANotificationWithSoundOnItsChannel() {
        receive("Maç başladı", "Kanal 1'de canlı", true);
        assertEquals(1, notifications.getAllNotifications().size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("tinetv_custom_notification_channel", notification.getChannelId());
        assertEquals("Maç başladı", shadowOf(notification).getContentTitle().toString());
        assertEquals("Kanal 1'de canlı", shadowOf(notification).getContentText().toString());
        // The channel sound is the android.resource URI made from the package name and the raw
        // resource id.
        assertEquals("android.resource://com.galtevan.tinetv/" + R.raw.my_custom_notification,
                manager.getNotificationChannel("tinetv_custom_notification_channel").getSound().toString());

        // cancelAll removes the first notification, so get(0) below is the one from the second
        // message.
        manager.cancelAll();
        receive(null, null, true);
        Notification defaults = notifications.getAllNotifications().get(0);
        // Null title and body fall back to Bildirim and Yeni bir bildirim var.
        assertEquals("Bildirim", shadowOf(defaults).getContentTitle().toString());
        assertEquals("Yeni bir bildirim var", shadowOf(defaults).getContentText().toString());
    }

    @Test
    public void dataOnlyMessagePostsNothing() {
        receive(null, null, false);
        // Without the notification keys the message carries only data, and no notification is
        // posted.
        assertEquals(0, notifications.getAllNotifications().size());
    }
}
