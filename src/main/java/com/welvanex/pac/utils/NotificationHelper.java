/*
 * Puts a service into the foreground with a fixed notification on Android 8 and later.
 * startNotification registers a high-importance channel first and then starts the foreground
 * notification, whose builder uses the same channel id.
 */
package com.welvanex.pac.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import com.welvanex.pac.R;

public class NotificationHelper {
    private static Notification buildNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_new)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_text));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the channel created in startNotification.
            builder.setChannelId("1990");
        }
        return builder.build();
    }

    public static void startNotification(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Only for 8+
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("1990", service.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            // startForeground needs a non-zero notification id, and the channel must already exist
            // at this point.
            service.startForeground(1, buildNotification(service));
        } // Below 8 no need to do anything here
    }
}
