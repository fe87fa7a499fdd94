/*
 * Posts a local notification when the alarm set by addLocalNotification goes off; tapping it opens
 * the app.
 */
package com.seldalia.nativesdk.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * SeldaLiaManager appends the notification id, so the alarm intents of two ids differ in
     * action and cancelling one id never matches another.
     */
    public static final String ACTION = "com.seldalia.nativesdk.NOTIFY.";
    private static final String CHANNEL = "local";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id falls back to notification id 0.
        String id = intent.getStringExtra("id");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from API 26. Creating the channel again on each alarm keeps the
            // existing channel of that id.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // Without a launch intent, the notification has no tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"))
                .setAutoCancel(true);
        // The id's hash is the notification id, so a second alarm with the same id replaces a
        // notification still shown.
        manager.notify(id == null ? 0 : id.hashCode(), builder.build());
    }
}
