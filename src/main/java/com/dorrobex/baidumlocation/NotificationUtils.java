/*
 * Creates a location notification channel as soon as it is constructed. It then gives out
 * notification builders bound to that channel, set with the given title and text and the
 * application's icon, and the caller adds anything else and posts the result.
 */
package com.dorrobex.baidumlocation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Builds the foreground-location notification on its own channel (Android 8.0 and later).
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "com.dorrobex.baidumlocation";
    private static final String CHANNEL_NAME = "Location";

    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
        // The channel has to exist before a builder uses CHANNEL_ID, because on Android 8.0 and
        // later a notification for a channel that does not exist is not shown. Creating the
        // channel again with the same id, as each new instance does, still leaves one channel.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    public Notification.Builder getAndroidChannelNotification(String title, String text) {
        // setAutoCancel(true) dismisses the notification when the user taps it.
        return new Notification.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true);
    }
}
