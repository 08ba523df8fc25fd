/*
 * Tests the first-run survey. With nothing stored, MainActivity starts SurveyActivity, and its
 * pager slides collect a name, the flow and cycle lengths, and the start of the last period.
 * Pressing done stores these in SharedPreferences, saves the first cycle, turns on reminder 0, and
 * starts MainActivity again. showSlide moves the pager to a slide and returns the fragment now on
 * screen. The second test presses done without touching any slide and checks the defaults.
 */
package com.jaldarel.periodcalendar.survey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.CalendarView;
import android.widget.EditText;

import com.jaldarel.periodcalendar.AppTestBase;
import com.jaldarel.periodcalendar.MainActivity;
import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.data.PeriodDatabase;
import com.jaldarel.periodcalendar.reminders.ReminderSchedule;
import com.jaldarel.periodcalendar.reports.Cycle;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SurveyActivityTest extends AppTestBase {

    private Fragment showSlide(SurveyActivity survey, int index) {
        survey.getPager().setCurrentItem(index);
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : survey.getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring fragments alive, so a fragment counts as current only
            // if its view exists, is shown, and has the user-visible hint.
            if (fragment.getView() != null && fragment.getView().isShown() && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        // Returns null when no fragment passes the check.
        return null;
    }

    @Test
    public void firstLaunchRunsTheSurveyAndSavesTheFirstCycle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent surveyIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), surveyIntent.getComponent().getClassName());
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, surveyIntent).setup().get();

        ((EditText) showSlide(survey, 1).getView().findViewById(R.id.edit_text_name)).setText("Anna");

        SurveyPeriodFragment period = (SurveyPeriodFragment) showSlide(survey, 2);
        NumberPicker flow = (NumberPicker) period.getView().findViewById(R.id.number_picker_flow_time);
        NumberPicker cycle = (NumberPicker) period.getView().findViewById(R.id.number_picker_cycle);
        // The value-change callback is called directly with old and new values, as a picker scroll
        // would report them: flow goes from 5 to 6 and cycle from 28 to 30.
        period.onValueChange(flow, 5, 6);
        period.onValueChange(cycle, 28, 30);

        CalendarView calendarView = (CalendarView) showSlide(survey, 3).getView().findViewById(R.id.calendar_view_survey);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -10);
        // CalendarView keeps its date listener in a private delegate, so reflection fetches that
        // listener and calls it as a tap on the day 10 days back would.
        Object delegate = ReflectionHelpers.getField(calendarView, "mDelegate");
        CalendarView.OnDateChangeListener picked = ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
        picked.onSelectedDayChange(calendarView, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));

        survey.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(survey);
        // The key is spelled "firstLunch", and after the survey it reads false.
        assertFalse(prefs.getBoolean("firstLunch", true));
        assertEquals("Anna", prefs.getString("name", ""));
        assertEquals(6, prefs.getInt("flow_time", 0));
        assertEquals(30, prefs.getInt("cycle", 0));
        Cycle saved = PeriodDatabase.getInstance(survey).getLastCycle();
        // The saved cycle starts at the same instant as the stored last_cycle_start preference.
        assertEquals(prefs.getLong("last_cycle_start", 0), saved.getStartMillis());
        assertEquals(6, saved.getFlowLength());
        assertEquals(30, saved.getCycleLength());

        ReminderSchedule reminders = PeriodDatabase.getInstance(survey).getReminders();
        assertEquals(1, (int) reminders.getIsOn().get(0));
        Calendar reminder = Calendar.getInstance();
        reminder.setTimeInMillis(reminders.getTimes().get(0));
        assertEquals(10, reminder.get(Calendar.HOUR_OF_DAY));
        // The reminder is set for 10:00, so subtracting 10 hours gives its day's midnight. That
        // day is 30 days after the picked start, which matches the chosen cycle length: 10 days
        // back plus 30 is 20 days ahead.
        assertEquals(30, days(midnight(-10), reminder.getTimeInMillis() - 10 * 3600000L));

        Intent back = shadowOf(survey).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        MainActivity later = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        // The relaunched main screen shows its four pages and starts nothing else, so the survey
        // is not shown again.
        assertEquals(4, ((android.support.v4.view.ViewPager) later.findViewById(R.id.main_screen_view_pager)).getAdapter().getCount());
        assertTrue(shadowOf(later).getNextStartedActivity() == null);
    }

    @Test
    public void untouchedSurveyUsesTheDefaultsAndToday() {
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        // Passing null to onDonePressed finishes the survey without any slide having been touched.
        survey.onDonePressed(null);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(survey);
        assertEquals(5, prefs.getInt("flow_time", 0));
        assertEquals(28, prefs.getInt("cycle", 0));
        Cycle saved = PeriodDatabase.getInstance(survey).getLastCycle();
        assertEquals(5, saved.getFlowLength());
        // The default start is the current moment, so it lies within a minute of now and is not
        // midnight.
        assertTrue(Math.abs(System.currentTimeMillis() - saved.getStartMillis()) < 60000);
    }
}
