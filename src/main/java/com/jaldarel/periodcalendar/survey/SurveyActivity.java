/*
 * Runs the first-launch survey as an AppIntro slideshow: a welcome slide, then name,
 * period-parameter and calendar slides, and those three write their answers straight into the
 * default SharedPreferences. When Done is pressed, the activity replaces any value still at zero
 * with a default, marks the first launch as finished, saves one cycle through the database helper,
 * schedules a reminder and opens MainActivity. A writable database is opened in onCreate and
 * closed in onDestroy, so both calls are needed for each instance.
 */
package com.jaldarel.periodcalendar.survey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.jaldarel.periodcalendar.MainActivity;
import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.data.PeriodDatabase;
import com.jaldarel.periodcalendar.reminders.ReminderScheduler;

import java.util.Calendar;

public class SurveyActivity extends AppIntro {
    private PeriodDatabase databaseHelper;
    private SQLiteDatabase database;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Default slide: title, description, background and image.
        addSlide(AppIntroFragment.newInstance(getString(R.string.survey_welcome_title), "sans-serif-light", getString(R.string.survey_welcome_description),
                "sans-serif-light",
                R.drawable.intro_welcome,
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white)));
        // Slide order decides the order of questions; each fragment gets a layout id through its
        // factory method.
        addSlide(SurveyNameFragment.newInstance(R.layout.fragment_survey_name));
        addSlide(SurveyPeriodFragment.newInstance(R.layout.fragment_survey_period_parameters));
        addSlide(SurveyCalendarFragment.newInstance(R.layout.fragment_survey_calendar));
        // Override bar/separator color.
        setBarColor(getResources().getColor(R.color.colorAccent));
        setSeparatorColor(getResources().getColor(R.color.colorAccent));


        // Hide Skip button.
        showSkipButton(false);
        setSkipText(getString(R.string.survey_do_not_remember));
        setProgressButtonEnabled(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        databaseHelper = new PeriodDatabase(this);
        // The handle is kept for the activity's whole life and released in onDestroy.
        database = databaseHelper.getWritableDatabase();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        Calendar finishTime = Calendar.getInstance();
        preferences.edit().putBoolean("firstLunch", false).apply();
        // A stored 0 counts as unset: if the pickers were never moved, flow_time reads 0 and
        // becomes 5, and cycle becomes 28.
        if(preferences.getInt("flow_time",0) == 0){
            preferences.edit().putInt("flow_time", 5).apply();
        }
        if(preferences.getInt("cycle",0) == 0){
            preferences.edit().putInt("cycle", 28).apply();
        }
        // With no date chosen on the calendar slide, the current time becomes the cycle start;
        // otherwise finishTime is moved to the chosen start.
        if(preferences.getLong("last_cycle_start",0) == 0){
            preferences.edit().putLong("last_cycle_start",finishTime.getTimeInMillis()).apply();
        }else {
            finishTime.setTimeInMillis(preferences.getLong("last_cycle_start",0));
        }


        finishTime.set(Calendar.HOUR_OF_DAY, 10);
        finishTime.set(Calendar.MINUTE, 0);
        // apply() updates the in-memory preferences at once, so these reads already see the
        // defaults written above; the same start timestamp is passed as the first two arguments.
        databaseHelper.saveCycle(preferences.getLong("last_cycle_start",0),preferences.getLong("last_cycle_start",0),preferences.getInt("cycle",28),preferences.getInt("flow_time",5));

        ReminderScheduler.scheduleReminder(true,10,0, this, 0);
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared and it comes
        // to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
