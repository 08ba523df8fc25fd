/*
 * Runs when a reminder alarm fires. It reads the reminder table, picks the stored or default
 * message for the type, and posts a notification that opens MainActivity. The alarm fires only
 * once, so while the reminder is on, it asks ReminderScheduler for the next one from its stored
 * time of day.
 */
package com.jaldarel.periodcalendar.reminders;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jaldarel.periodcalendar.MainActivity;
import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.data.PeriodDatabase;

import java.util.Calendar;

/**
 * Turns a reminder alarm into a notification with the stored message, or the type's default
 * message when none is stored, and plans the next one.
 */
public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The type indexes the schedule lists and both string arrays, so it must lie within all of
        // them; a missing extra means type 0.
        int type = intent.getIntExtra("type", 0);
        ReminderSchedule schedule = PeriodDatabase.getInstance(context).getReminders();
        String message = schedule.getMessages().get(type);
        if (message == null || message.isEmpty()) {
            message = context.getResources().getStringArray(R.array.reminder_messages)[type];
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; creating an existing channel again does not make a
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("reminders",
                    context.getString(R.string.settings_reminders), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        // The type is the notification id, so a new reminder of the same type replaces the one
        // still shown.
        manager.notify(type, new NotificationCompat.Builder(context, "reminders")
                .setSmallIcon(R.drawable.settings_notification)
                .setContentTitle(context.getResources().getStringArray(R.array.reminder_names)[type])
                .setContentText(message)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());

        // Only the hour and minute of the stored time are used; getNextTime finds the next such
        // moment after now, and scheduleReminder stores it.
        if (schedule.getIsOn().get(type) != 0) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(schedule.getTimes().get(type));
            ReminderScheduler.scheduleReminder(true, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), context, type);
        }
    }
}
