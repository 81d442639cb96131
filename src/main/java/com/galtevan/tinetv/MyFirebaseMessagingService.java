/*
 * Turns each incoming push message that carries a notification payload into a high-priority local
 * notification with a bundled sound, a vibration pattern and a tap action that opens MainActivity.
 * Messages without that payload are only logged. On Android 8.0 and later, the sound, vibration
 * and importance come from a notification channel that is registered again before every post. On
 * older versions the sound is set on the builder instead. A token refresh is only logged.
 */
package com.galtevan.tinetv;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM_Service";
    private static final String CHANNEL_ID = "tinetv_custom_notification_channel";
    private static final String CHANNEL_NAME = "Tine TV Bildirimleri";
    private static final String CHANNEL_DESCRIPTION = "Tine TV uygulamasından gelen özel bildirimler";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Bildirim alındı: " + remoteMessage.getMessageId());

        // Only messages with a notification payload reach this branch; a data-only message goes to
        // the else branch and posts nothing.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();

            Log.d(TAG, "Başlık: " + title + ", İçerik: " + body);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Özel sesi URI olarak al
            Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.my_custom_notification);

            // Android 8.0 ve üzeri için bildirim kanalı oluştur
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // After the first registration, Android keeps the channel's sound, vibration and
                // importance and ignores new values for the same ID. Later edits to these settings
                // reach an installed app only under a new CHANNEL_ID.
                NotificationChannel channel = new NotificationChannel(
                        CHANNEL_ID,
                        CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH // Yüksek önemde bildirim
                );
                channel.setDescription(CHANNEL_DESCRIPTION);

                // Bildirim kanalı için ses niteliklerini ayarla
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                channel.setSound(soundUri, audioAttributes);

                channel.enableVibration(true);
                // The values alternate wait and buzz times in milliseconds: no delay, 500 ms buzz,
                // 200 ms pause, then another 500 ms buzz.
                channel.setVibrationPattern(new long[]{0, 500, 200, 500});
                notificationManager.createNotificationChannel(channel);
            }

            // Tapping the notification opens the app's main screen.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);

            // Bildirim oluştur
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(title != null ? title : "Bildirim")
                            .setContentText(body != null ? body : "Yeni bir bildirim var")
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true);

            // Android 7.1 ve altı için özel ses manuel olarak ayarlanır
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Without channels, the builder's own sound is the one played; on 8.0 and later
                // the channel's sound set above applies instead.
                notificationBuilder.setSound(soundUri);
            }

            // The ID is the current time in milliseconds cast to int, which keeps only the low 32
            // bits and may be negative. Each message therefore adds a new notification rather than
            // replacing the previous one. Two messages posted in the same millisecond share an ID,
            // and the second replaces the first.
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        } else {
            Log.d(TAG, "Bildirim içeriği null, veri mesajı olabilir: " + remoteMessage.getData());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is logged and not passed anywhere else in this class.
        Log.d(TAG, "Yeni FCM Token: " + token);
    }
}
