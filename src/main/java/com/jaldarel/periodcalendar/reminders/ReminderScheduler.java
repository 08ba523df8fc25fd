/*
 * Works out when each reminder type is next due and keeps the stored row and the AlarmManager
 * alarm in step. getNextTime counts from the start of the last cycle, or from now for the daily
 * type. scheduleReminder stores the result and sets or cancels a one-shot alarm. ReminderReceiver
 * re-plans after each alarm, and scheduleAllReminders replays every reminder that is on.
 */
package com.jaldarel.periodcalendar.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jaldarel.periodcalendar.data.PeriodDatabase;
import com.jaldarel.periodcalendar.data.PeriodUtils;
import com.jaldarel.periodcalendar.reports.Cycle;

import java.util.Calendar;

/**
 * Plans the reminder alarms. Types: 0 next period starts, 1 the day before, 2 period ends,
 * 3 fertile window starts, 4 ovulation day, 5 fertile window ends, 6 period is late, 7 every day.
 */
public class ReminderScheduler {

    /**
     * Stores the reminder with its next trigger and sets or cancels its alarm.
     */
    public static void scheduleReminder(boolean on, int hour, int minute, Context context, int type) {
        // The next trigger is stored even when the reminder is turned off.
        long time = getNextTime(context, type, hour, minute, Calendar.getInstance().getTimeInMillis());
        PeriodDatabase.getInstance(context).updateReminder(type, time, "", on ? 1 : 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra("type", type);
        // The request code is the type, so each type has its own PendingIntent. Setting again
        // replaces that type's earlier alarm, and cancel finds the same one; FLAG_UPDATE_CURRENT
        // refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (on) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Sets the alarm of each reminder that is on again, at its stored time of day.
     */
    public static void scheduleAllReminders(Context context) {
        ReminderSchedule schedule = PeriodDatabase.getInstance(context).getReminders();
        Calendar time = Calendar.getInstance();
        // Skips the types that are off, so their alarms stay as they are.
        for (int type = 0; type < schedule.getIsOn().size(); type++) {
            if (schedule.getIsOn().get(type) != 0) {
                time.setTimeInMillis(schedule.getTimes().get(type));
                scheduleReminder(true, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), context, type);
            }
        }
    }

    /**
     * The first moment at hour:minute after now on a day of the type, counted from the start of
     * the last cycle and repeated every cycle length (every day for type 7).
     */
    public static long getNextTime(Context context, int type, int hour, int minute, long now) {
        Cycle cycle = PeriodDatabase.getInstance(context).getLastCycle();
        // A cycle without a positive length falls back to the length from the settings.
        int length = cycle.getCycleLength() > 0 ? cycle.getCycleLength() : PeriodUtils.getCycleLength(context);
        // Day offsets from the cycle start, in the type order of the class comment. With a length
        // of 28, type 0 is day 28, type 1 day 27, type 6 day 29, and type 2 is the last flow day.
        int[] offsets = {length, length - 1, cycle.getFlowLength() - 1, PeriodUtils.getFertileWindowStart(context),
                PeriodUtils.getOvulationDay(context), PeriodUtils.getFertileWindowEnd(context), length + 1, 0};

        Calendar time = Calendar.getInstance();
        // Type 7 counts from today with offset 0, so it is today at hour:minute.
        time.setTimeInMillis(type == 7 ? now : cycle.getStartMillis());
        time.add(Calendar.DAY_OF_MONTH, offsets[type]);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // A moment not after now moves on by whole cycles, or by days for type 7. For example,
        // with length 28 and a type 1 moment already past, day 27 becomes day 55. A daily reminder
        // whose time has passed today moves to tomorrow.
        while (time.getTimeInMillis() <= now) {
            time.add(Calendar.DAY_OF_MONTH, type == 7 ? 1 : length);
        }
        return time.getTimeInMillis();
    }
}
