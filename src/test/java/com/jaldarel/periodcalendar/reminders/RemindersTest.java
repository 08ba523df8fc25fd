/*
 * Tests reminders from the screen to the notification. RemindersActivity shows one row per
 * reminder type, and setting a row's time and message and then turning its switch on schedules an
 * AlarmManager alarm whose intent carries the type extra. ReminderReceiver is fed that intent and
 * posts a notification, and ReminderScheduler.getNextTime supplies the day and time of each type's
 * next reminder. alarm finds the scheduled alarm for a type, and notified reads the text of the
 * first posted notification. Reminder state is read back from PeriodDatabase.
 */
package com.jaldarel.periodcalendar.reminders;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldarel.periodcalendar.AppTestBase;
import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.data.PeriodDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RemindersTest extends AppTestBase {

    /**
     * Milliseconds in one hour, used to build the expected trigger times.
     */
    private static final long HOUR = 3600000L;

    private static ShadowAlarmManager.ScheduledAlarm alarm(Context context, int type) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Intents without a type extra read as -1, so they never match a real type.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1) == type) {
                return alarm;
            }
        }
        // Returns null when no alarm is scheduled for the type, which is how the tests check that
        // switching a reminder off cancels it.
        return null;
    }

    private static String notified(Context context) {
        // Takes the first notification, so this throws if nothing was posted.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void ovulationReminderIsSetFromTheRemindersScreenAndNotifies() {
        long start = saveCycle(3, 28, 5);
        RemindersActivity screen = Robolectric.buildActivity(RemindersActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.layout_reminders);
        // The screen has eight rows, and row 4 is the ovulation reminder, which matches alarm type
        // 4.
        assertEquals(8, rows.getChildCount());
        View row = rows.getChildAt(4);
        assertEquals("Ovulation day", ((TextView) row.findViewById(R.id.text_view_reminder_name)).getText().toString());

        row.findViewById(R.id.text_view_reminder_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row.findViewById(R.id.text_view_reminder_message).performClick();
        enter("Ovulation today");
        // The switch is turned on last, after the time and message are set, so the scheduled alarm
        // uses both.
        row.findViewById(R.id.switch_reminder).performClick();
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager.ScheduledAlarm alarm = alarm(screen, 4);
        // The alarm falls 13 days after the saved cycle start, at 8:30. For example, 13 × 24 h is
        // 1,123,200,000 ms, plus 30,600,000 ms for 8:30, which puts the alarm 1,153,800,000 ms
        // after start.
        assertEquals(start + 13 * 24 * HOUR + 8 * HOUR + 30 * 60000L, alarm.triggerAtTime);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The receiver is called directly with the alarm's own intent, and afterwards the type 4
        // alarm is still scheduled at the same time.
        new ReminderReceiver().onReceive(screen, fired);
        assertEquals("Ovulation today", notified(screen));
        assertEquals(alarm.triggerAtTime, alarm(screen, 4).triggerAtTime);

        // A second tap turns the switch off, which removes the alarm and stores 0 in slot 4 of the
        // on/off list.
        row.findViewById(R.id.switch_reminder).performClick();
        assertNull(alarm(screen, 4));
        assertEquals(0, (int) PeriodDatabase.getInstance(screen).getReminders().getIsOn().get(4));
    }

    @Test
    public void eachTypeFallsOnItsNextDay() {
        Context context = RuntimeEnvironment.getApplication();
        long start = saveCycle(10, 28, 5);
        long now = System.currentTimeMillis();
        // days 4 and 9 have passed, so they fall in the next cycle
        long[] days = {28, 27, 4 + 28, 9 + 28, 13, 15, 29};
        for (int type = 0; type < days.length; type++) {
            // The type number goes into the assertion message so a failure names the type.
            assertEquals("type " + type, start + days[type] * 24 * HOUR + 9 * HOUR,
                    ReminderScheduler.getNextTime(context, type, 9, 0, now));
        }
        Calendar everyDay = Calendar.getInstance();
        everyDay.setTimeInMillis(ReminderScheduler.getNextTime(context, 7, 9, 0, now));
        // Type 7 fires every day, so its next 9:00 must fall after now and no more than 24 hours
        // later.
        assertEquals(true, everyDay.getTimeInMillis() > now && everyDay.getTimeInMillis() - now <= 24 * HOUR);
    }

    @Test
    public void anEmptyMessageKeepsTheStoredOneOrTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        saveCycle(3, 28, 5);
        ReminderScheduler.scheduleReminder(true, 10, 0, context, 0);
        // The intent carries only the type, so the notification text comes from the stored
        // message, or from the default text when none was stored.
        new ReminderReceiver().onReceive(context, new Intent().putExtra("type", 0));
        assertEquals("Your period should start today.", notified(context));

        PeriodDatabase.getInstance(context).updateReminder(1, 0, "Tomorrow!", 1);
        // An empty message in the second update leaves "Tomorrow!" stored for reminder 1.
        PeriodDatabase.getInstance(context).updateReminder(1, 0, "", 0);
        assertEquals("Tomorrow!", PeriodDatabase.getInstance(context).getReminders().getMessages().get(1));
    }
}
