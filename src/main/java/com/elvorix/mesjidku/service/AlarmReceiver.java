/*
 * Shows a prayer-time notification when its broadcast arrives and starts SoundService at the same
 * moment. The prayer name and notification id come from the intent's extras, and tapping the
 * notification opens MainActivity.
 */
package com.elvorix.mesjidku.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvorix.mesjidku.MainActivity;
import com.elvorix.mesjidku.R;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //can add another mechanism for notification id
        int notifyId = intent.getIntExtra("notificationId", 0);
        String todo = intent.getStringExtra("todo");

        final Intent mainIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, mainIntent, 0);
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        context.startService(new Intent(context, SoundService.class));

        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_bell_on)
                .setContentTitle("Memasuki waktu "+todo)
                .setContentText("Waktunya sholat "+todo)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL); // system default sound, vibration and lights


        // Posting with an id already on screen updates that notification instead of adding
        // another.
        mNotificationManager.notify(notifyId, builder.build());
    }
}
