/*
 * Provides the setup and teardown shared by the screen tests. Tests seed cycles into
 * PeriodDatabase first. They then call startMain, which marks the survey as done and the app as
 * rated before building MainActivity, and use enter to answer the latest MaterialDialog. After
 * each test the database singleton is cleared and the app lock is disabled, so no state carries
 * into the next test.
 */
package com.jaldarel.periodcalendar;

import android.preference.PreferenceManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.jaldarel.periodcalendar.data.PeriodDatabase;
import com.jaldarel.periodcalendar.data.PeriodUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/**
 * Shared steps: a user who has done the survey, saved cycles, and answering the open dialog.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void resetSingletons() {
        // Clearing the static instance forces the next getInstance to build a new database for the
        // next test's application.
        ReflectionHelpers.setStaticField(PeriodDatabase.class, "instance", null);
        LockManager.getInstance().disableAppLock();
    }

    protected MainActivity startMain() {
        // Both flags are written before the activity is built, so its creation already sees them.
        // apply updates the in-memory preferences immediately.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstLunch", false).putBoolean("isRated", true).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs posted work so the pages are filled before the test reads them.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Saves a cycle that started daysAgo days ago, at midnight, as the survey does.
     */
    protected long saveCycle(int daysAgo, int length, int flow) {
        // Start and end are the same midnight. For example, daysAgo 3 gives 00:00 local time three
        // days before today.
        long start = midnight(-daysAgo);
        PeriodDatabase.getInstance(RuntimeEnvironment.getApplication()).saveCycle(start, start, length, flow);
        return start;
    }

    protected static long midnight(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // Zeroing the time fields gives local midnight of that day. For example, midnight(1) is
        // tomorrow at 00:00:00.000, the form the calendar tests compare day cells against.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    protected static int days(long from, long to) {
        // Rounding absorbs a one-hour daylight-saving shift between two midnights. With DAY_MILLIS
        // as 24 hours, a 23- or 25-hour gap still counts as one day.
        return (int) Math.round((to - from) / (double) PeriodUtils.DAY_MILLIS);
    }

    protected static MaterialDialog dialog() {
        // Throws ClassCastException when the latest dialog is not a MaterialDialog, and returns
        // null when no dialog was shown.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Types text into the open input dialog and presses its positive button.
     */
    protected static void enter(String text) {
        MaterialDialog dialog = dialog();
        dialog.getInputEditText().setText(text);
        View positive = dialog.getActionButton(DialogAction.POSITIVE);
        // The button is enabled by hand, so the click goes through even if the dialog had disabled
        // it for the input, for example empty text.
        positive.setEnabled(true);
        positive.performClick();
        ShadowLooper.idleMainLooper();
    }
}
