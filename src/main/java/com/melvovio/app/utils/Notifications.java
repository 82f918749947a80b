/*
 * Posts one notification on a shared channel, built the same way for every caller, so posting
 * again with the same id replaces the earlier one. On Android O and later the channel is created
 * before each post and the builder is tied to it; older versions use the builder without a
 * channel.
 */
package com.melvovio.app.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvovio.initialsetupalcatellucent5265.R;

public class Notifications {

    /**
     * Every notification uses this one channel, and its user-visible name is the app_name string.
     */
    private static final String CHANNEL_ID = "general";

    /**
     * Posts (or replaces) notification id; a tap starts the activity of intent.
     */
    public static void showNotification(@NonNull Context context, int id, @Nullable String title, @Nullable String body,
                                        @NonNull Intent intent, @DrawableRes int icon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service nothing is posted.
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The PendingIntent starts the activity from outside an activity, so it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id is also the request code, so each id gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // Big-text style shows the whole body when expanded, and auto-cancel removes the
        // notification once it is tapped.
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
