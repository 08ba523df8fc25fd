/*
 * Tests the settings list, which is page 3 of the main pager. Each test taps a row by its adapter
 * position, answers the dialog it opens through the inherited enter and dialog helpers, and checks
 * the stored preference and the row's new title. Some rows start other screens instead, and those
 * tests check the started intent. openSettings runs before every test and fills the shared fields
 * that row, tap and title use.
 */
package com.jaldarel.periodcalendar.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldarel.periodcalendar.AppTestBase;
import com.jaldarel.periodcalendar.MainActivity;
import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.reminders.RemindersActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends AppTestBase {

    /**
     * These fields are set again before each test, so no state carries over between tests.
     */
    private MainActivity main;
    private RecyclerView list;
    private SharedPreferences prefs;

    @Before
    public void openSettings() {
        saveCycle(3, 28, 5);
        main = startMain();
        ((ViewPager) main.findViewById(R.id.main_screen_view_pager)).setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        list = (RecyclerView) main.findViewById(R.id.recycler_view_settings);
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
    }

    private RecyclerView.ViewHolder row(int position) {
        // Scrolls, measures and lays out the list because findViewHolderForAdapterPosition returns
        // null for rows that were not laid out.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position);
    }

    private void tap(int position) {
        row(position).itemView.performClick();
        // Idles the main looper so the dialog or screen the row opens is ready before the test
        // goes on.
        ShadowLooper.idleMainLooper();
    }

    private String title(int position) {
        return ((TextView) row(position).itemView.findViewById(R.id.text_view_row_settings)).getText().toString();
    }

    @Test
    public void nameAndAgeDialogsUpdateTheirRows() {
        tap(1);
        enter("Maria");
        assertEquals("Maria", prefs.getString("name", ""));
        assertEquals("Maria", title(1));

        tap(2);
        enter("31");
        assertEquals(31, prefs.getInt("age", 0));
        // Age is stored as an int, while the row shows it with a "years" suffix.
        assertEquals("31 years", title(2));
    }

    @Test
    public void cycleSpinnersStoreTheirValues() {
        tap(4);
        Spinner cycle = (Spinner) dialog().findViewById(R.id.spinner_cycle);
        Spinner flow = (Spinner) dialog().findViewById(R.id.spinner_flow);
        // Spinner positions map to values with an offset: position 10 stores 30 and position 6
        // stores 7.
        assertEquals(28, cycle.getSelectedItem());
        cycle.setSelection(10);
        flow.setSelection(6);
        // Idling lets the spinners' selection listeners run and write the preferences.
        ShadowLooper.idleMainLooper();
        assertEquals(30, prefs.getInt("cycle", 0));
        assertEquals(7, prefs.getInt("flow_time", 0));
    }

    @Test
    public void ovulationOutsideFiveToTwentyFiveIsRefused() {
        tap(5);
        enter("4");
        // A value below 5 is refused with this toast.
        assertEquals("The luteal phase must be from 5 to 25 days", ShadowToast.getTextOfLatestToast());
        tap(5);
        enter("26");
        // 26 is also refused, and the default of 14 passes here only because nothing else was
        // written. The toast count confirms a second refusal.
        assertEquals(14, prefs.getInt("luteal_phase", 14));
        assertEquals(2, ShadowToast.shownToastCount());
        tap(5);
        enter("12");
        // A value inside 5 to 25, such as 12, is stored.
        assertEquals(12, prefs.getInt("luteal_phase", 0));
    }

    @Test
    public void otherRowsOpenTheirScreens() {
        // Row 6 opens the pregnant-mode dialog, row 8 starts RemindersActivity, row 10 opens the
        // store link, row 12 starts a chooser, and row 13 loads the privacy policy into a WebView.
        tap(6);
        assertEquals("Pregnant mode", dialog().getTitleView().getText().toString());
        tap(8);
        assertEquals(RemindersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(10);
        assertEquals("market://details?id=com.jaldarel.periodcalendar", shadowOf(main).getNextStartedActivity().getDataString());
        tap(12);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        tap(13);
        assertEquals("file:///android_asset/privacy_policy.html",
                shadowOf((android.webkit.WebView) dialog().findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
