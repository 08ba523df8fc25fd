/*
 * Drives CalendarEditorDialog from the Calendar page with real drawing and checks what it writes.
 * Each test seeds cycles relative to the first day of last month and opens the editor on that
 * month through openEditor. It taps days with CalendarFragmentTest.tapDay, each followed by a
 * start or end button, and then confirms or cancels. Results are read back from PeriodDatabase,
 * from the alarm scheduled through ReminderScheduler and from the colour drawn on the main
 * calendar.
 */
package com.jaldarel.periodcalendar.calendar;

import android.app.AlarmManager;
import android.view.View;

import com.jaldarel.periodcalendar.AppTestBase;
import com.jaldarel.periodcalendar.MainActivity;
import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.calendar.compactcalendarview.CompactCalendarView;
import com.jaldarel.periodcalendar.data.PeriodDatabase;
import com.jaldarel.periodcalendar.reminders.ReminderScheduler;
import com.jaldarel.periodcalendar.reports.CycleList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarEditorDialogTest extends AppTestBase {

    /**
     * 24 hours in milliseconds, used for day offsets from lastMonth().
     */
    private static final long DAY = 86400000L;

    /**
     * The first day of last month, a month that lies wholly in the past.
     */
    private static long lastMonth() {
        Calendar first = Calendar.getInstance();
        // Starting from today's midnight keeps the result a midnight. Setting the day to 1 and
        // then going back a month gives the 1st of the previous month; for example, any day in
        // March gives the 1st of February.
        first.setTimeInMillis(midnight(0));
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, -1);
        return first.getTimeInMillis();
    }

    /**
     * Opens the period editor from the Calendar page on the month after moving by months.
     */
    private View openEditor(MainActivity main, int months) {
        // A negative count presses previous and a positive one presses next, |months| times. Zero
        // opens the editor on the month already shown.
        for (int i = 0; i < Math.abs(months); i++) {
            main.findViewById(months < 0 ? R.id.button_previous_month : R.id.button_next_month).performClick();
        }
        main.findViewById(R.id.button_edit_date).performClick();
        ShadowLooper.idleMainLooper();
        // The editor is found by its "dialog" tag once the looper has run the fragment
        // transaction.
        return ((CalendarEditorDialog) main.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }

    private static void tap(View editor, long day, int button) {
        // The day must be in the editor's shown month; otherwise cell returns null and tapDay
        // throws NullPointerException.
        CalendarFragmentTest.tapDay((CompactCalendarView) editor.findViewById(R.id.compact_calendar_view_edit), day);
        editor.findViewById(button).performClick();
    }

    @Test
    public void movingStartAndEndSavesTheCycleAndReplansReminders() {
        long first = lastMonth();
        // One cycle from day 10 of last month, with length 28 and flow 5.
        PeriodDatabase.getInstance(RuntimeEnvironment.getApplication()).saveCycle(first + 10 * DAY, first + 10 * DAY, 28, 5);
        // A reminder is scheduled before the activity starts, so there is an alarm time to compare
        // after the edit.
        ReminderScheduler.scheduleReminder(true, 10, 0, RuntimeEnvironment.getApplication(), 0);
        MainActivity main = startMain();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(android.content.Context.ALARM_SERVICE));
        long before = alarms.getNextScheduledAlarm().triggerAtTime;

        View editor = openEditor(main, -1);
        // The start moves two days earlier, from day 10 to day 8. An end on day 12 gives an
        // inclusive flow of days 8 to 12, which is the 5 asserted below.
        tap(editor, first + 8 * DAY, R.id.button_set_start_flow_date);
        tap(editor, first + 12 * DAY, R.id.button_set_end_flow_date);
        editor.findViewById(R.id.button_dialog_calendar_done).performClick();
        ShadowLooper.idleMainLooper();

        CycleList cycles = PeriodDatabase.getInstance(main).getAllCycles();
        assertEquals(1, cycles.getCount());
        assertEquals(first + 8 * DAY, cycles.getFirstStartMillis());
        assertEquals(5, cycles.getFirstFlowLength());
        // 30 is the saved 28 plus the two days the start moved back.
        assertEquals(30, cycles.getFirstCycleLength());

        long after = alarms.getNextScheduledAlarm().triggerAtTime;
        assertNotEquals(before, after);
        // After 10 hours are taken off, the alarm lies a whole multiple of 30 days from the new
        // start, so the reminder follows the new cycle length.
        assertEquals(0, days(first + 8 * DAY, after - 10 * 3600000L) % 30);

        CompactCalendarView calendar = (CompactCalendarView) main.findViewById(R.id.compact_calendar_view);
        // dy 0.75 samples inside the marker below the day number. The moved start day must be
        // painted in the period colour.
        assertEquals(main.getResources().getColor(R.color.colorPrimary), CalendarFragmentTest.colorOf(calendar, first + 8 * DAY, 0.75f));
    }

    @Test
    public void movingTheStartTwiceShortensTheCycleBeforeByBothMoves() {
        long first = lastMonth();
        // This older cycle's 30 days end exactly at first + 10 * DAY, where the next cycle begins.
        PeriodDatabase.getInstance(RuntimeEnvironment.getApplication()).saveCycle(first - 20 * DAY, first - 20 * DAY, 30, 5);
        PeriodDatabase.getInstance(RuntimeEnvironment.getApplication()).saveCycle(first + 10 * DAY, first + 10 * DAY, 28, 5);
        MainActivity main = startMain();
        View editor = openEditor(main, -1);
        tap(editor, first + 8 * DAY, R.id.button_set_start_flow_date);
        // The start moves twice in one session, 10 to 8 to 6. The older cycle must shrink by the
        // total 4 days, from 30 to 26, not only by the last move of 2.
        tap(editor, first + 6 * DAY, R.id.button_set_start_flow_date);
        editor.findViewById(R.id.button_dialog_calendar_done).performClick();

        CycleList cycles = PeriodDatabase.getInstance(main).getAllCycles();
        assertEquals(first + 6 * DAY, cycles.getFirstStartMillis());
        // Index 0 is the newest cycle, the one whose start getFirstStartMillis returns, so index 1
        // is the older one.
        assertEquals(26, cycles.getCycle(1).getCycleLength());
    }

    @Test
    public void aNewCycleIsAddedWithItsPrediction() {
        long first = lastMonth();
        // A 28-day cycle from first - 20. The new start at first + 9 lies 29 days after it.
        PeriodDatabase.getInstance(RuntimeEnvironment.getApplication()).saveCycle(first - 20 * DAY, first - 20 * DAY, 28, 5);
        MainActivity main = startMain();
        View editor = openEditor(main, -1);
        tap(editor, first + 9 * DAY, R.id.button_set_start_flow_date);
        editor.findViewById(R.id.button_dialog_calendar_done).performClick();

        CycleList cycles = PeriodDatabase.getInstance(main).getAllCycles();
        assertEquals(2, cycles.getCount());
        assertEquals(first + 9 * DAY, cycles.getFirstStartMillis());
        // The older cycle takes the 29-day gap to the new start in place of its saved 28.
        assertEquals(29, cycles.getCycle(1).getCycleLength());
    }

    @Test
    public void futureDaysAndAnEndWithoutStartAreRefusedAndCancelWritesNothing() {
        MainActivity main = startMain();
        // The editor opens on next month, where every day is in the future.
        View editor = openEditor(main, 1);
        Calendar next = Calendar.getInstance();
        // The shown month is read back from the editor rather than computed, so the tapped day is
        // one the editor surely displays.
        next.setTimeInMillis(((CompactCalendarView) editor.findViewById(R.id.compact_calendar_view_edit)).getFirstDayOfCurrentMonth().getTime());
        tap(editor, next.getTimeInMillis() + 2 * DAY, R.id.button_set_start_flow_date);
        assertEquals("You can't add data for a future day", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.button_dialog_calendar_cancel).performClick();

        // The Calendar page is still one month ahead from the first editor, so two steps back land
        // on last month, matching lastMonth().
        editor = openEditor(main, -2);
        // Setting an end with no start is refused.
        tap(editor, lastMonth() + 3 * DAY, R.id.button_set_end_flow_date);
        assertEquals("Set the start of the period first", ShadowToast.getTextOfLatestToast());
        tap(editor, lastMonth() + 3 * DAY, R.id.button_set_start_flow_date);
        editor.findViewById(R.id.button_dialog_calendar_cancel).performClick();
        // With nothing saved, getRecentCycles is expected to return null, so the cancelled start
        // must not have been written.
        assertNull(PeriodDatabase.getInstance(main).getRecentCycles());
    }
}
