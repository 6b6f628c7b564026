package com.fennolor.apps.superxfiplayer.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fennolor.apps.superxfiplayer.utils.Common;

import java.util.HashMap;

/**
 * Process-wide helper for the app's notification channels and notifications. Each channel keeps
 * the id of the last notification posted on it, so a later update replaces that notification.
 */
public final class NotificationMgr {
    public static NotificationMgr instance;
    public final NotificationManager notificationManager;
    public final HashMap<String, Integer> notificationIds = new HashMap<>();
    public int nextNotificationId = 1000;

    public NotificationMgr(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized NotificationMgr getInstance() {
        if (instance == null) {
            instance = new NotificationMgr(Common.appContext);
        }
        return instance;
    }

    /**
     * Channels exist from API 26; below that this does nothing. A null sound keeps the default.
     */
    public final void createNotificationChannel(String channelId, String name, int importance, Uri soundUri) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            if (soundUri != null) {
                channel.setSound(soundUri, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }
            notificationManager.createNotificationChannel(channel);
        }
    }

    public final Notification buildNotification(String title, String message, String channelId, PendingIntent intent) {
        Context context = Common.appContext;
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .build();
    }

    /**
     * Posts a new notification on the channel under a fresh id and remembers that id.
     */
    public final void postNotification(String title, String message, String channelId, PendingIntent intent) {
        Notification notification = buildNotification(title, message, channelId, intent);
        int notificationId = nextNotificationId++;
        notificationIds.put(channelId, notificationId);
        notificationManager.notify(notificationId, notification);
    }

    public final void notifyExisting(int notificationId, Notification notification) {
        notificationManager.notify(notificationId, notification);
    }
}
