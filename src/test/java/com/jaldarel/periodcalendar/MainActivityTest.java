/*
 * Checks MainActivity's two navigation controls and its rating prompt. The first test drives the
 * bottom bar and the pager in turn and expects the other to follow: pages 0 to 3 are day,
 * calendar, reports and settings, and no activity is started. The second test launches the app
 * three times with the survey done but the app not rated, and expects a RatingDialog.
 */
package com.jaldarel.periodcalendar;

import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;

import com.codemybrainsout.ratingdialog.RatingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void bottomBarAndPagesStayInStep() {
        // A cycle is seeded first so the pages are built with data.
        saveCycle(3, 28, 5);
        MainActivity main = startMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_screen_view_pager);
        BottomNavigationView navigation = (BottomNavigationView) main.findViewById(R.id.navigation);

        navigation.setSelectedItemId(R.id.navigation_reports);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(R.id.navigation_settings, navigation.getSelectedItemId());
        pager.setCurrentItem(1);
        assertEquals(R.id.navigation_calendar, navigation.getSelectedItemId());
        navigation.setSelectedItemId(R.id.navigation_day);
        assertEquals(0, pager.getCurrentItem());
        // Switching pages in either direction must not launch any activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void laterLaunchAsksForARatingUntilRated() {
        saveCycle(3, 28, 5);
        // Unlike startMain, this leaves isRated unset, so the rating prompt is still allowed to
        // appear.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstLunch", false).apply();
        // the dialog asks on the third session
        for (int i = 0; i < 3; i++) {
            // Each build is a separate activity. Only the latest dialog, from the third, is
            // checked.
            Robolectric.buildActivity(MainActivity.class).setup();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }
}
