/*
 * Hosts the app's main screen: four pages in a ViewPager that is kept in step with a bottom
 * navigation bar, with the pages' fragments created by the inner adapter. The fragments call back
 * into this activity through three listener interfaces, and each callback that acts opens another
 * activity (note editor or a report screen), passing a date or report type as an intent extra.
 * onCreate opens the preferences and a writable database first, since its launch checks read
 * preferences, then chooses between the first-launch survey and the rate dialog plus PIN unlock.
 * The database opened there is closed in onDestroy.
 */
package com.jaldarel.periodcalendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.widget.Toast;

import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.google.android.gms.ads.MobileAds;
import com.jaldarel.periodcalendar.calendar.CalendarFragment;
import com.jaldarel.periodcalendar.settings.SettingsFragment;
import com.jaldarel.periodcalendar.data.PeriodDatabase;
import com.jaldarel.periodcalendar.data.PeriodUtils;
import com.jaldarel.periodcalendar.day.DayFragment;
import com.jaldarel.periodcalendar.note_editor.EditNoteActivity;
import com.jaldarel.periodcalendar.pin_code_screen.PinCodeActivity;
import com.jaldarel.periodcalendar.reports.ReportDiagramActivity;
import com.jaldarel.periodcalendar.reports.ReportGraphLineActivity;
import com.jaldarel.periodcalendar.reports.ReportsFragment;
import com.jaldarel.periodcalendar.survey.SurveyActivity;

/**
 * Implements the day, calendar and reports fragment callbacks so those fragments can ask this
 * activity to open screens.
 */
public class MainActivity extends AppCompatActivity implements DayFragment.OnAddDayListener,
        CalendarFragment.DetailsListener, ReportsFragment.OnReportSelectedListener {


    /**
     * Default shared preferences, set in initStorage; onCreate reads the launch flags from it.
     */
    private SharedPreferences preferences;
    /**
     * Opened writable in initStorage, null until onCreate runs and closed in onDestroy.
     */
    SQLiteDatabase database;
    /**
     * These four fragment fields are assigned only inside MainPagerAdapter.getItem, so each stays
     * null until the adapter builds that page.
     */
    private DayFragment dayFragment;
    private CalendarFragment calendarFragment;
    private ReportsFragment reportsFragment;
    private SettingsFragment settingsFragment;
    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private BottomNavigationView bottomNavigation;

    /**
     * Must run before anything reads preferences or database; onCreate calls it right after
     * setContentView.
     */
    private void initStorage(){
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        PeriodDatabase dbHelper = new PeriodDatabase(this);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Null checks are needed because a page's fragment may not have been created yet, or may have
     * been restored without getItem running.
     */
    public void refreshFragments(){
        if (dayFragment != null){
            dayFragment.refresh();
        }
        if (calendarFragment != null){
            calendarFragment.reloadCalendar();
        }
    }

    /**
     * Calls intent to open activity with the needed report.
     *
     * @param reportType type of the report
     */
    @Override
    public void onReportSelected(int reportType) {
        // Types 2 and 3 open the line-graph screen and 4 and 6 the diagram screen, each passing
        // the type under "report_type"; 1, 5 and any other value do nothing.
        switch (reportType) {
            case 1:
                break;
            case 2:
                Intent intent = new Intent(this, ReportGraphLineActivity.class);
                intent.putExtra("report_type", 2);
                startActivity(intent);
                break;
            case 3:
                Intent intent1 = new Intent(this, ReportGraphLineActivity.class);
                intent1.putExtra("report_type", 3);
                startActivity(intent1);
                break;
            case 4:
                Intent intent2 = new Intent(this, ReportDiagramActivity.class);
                intent2.putExtra("report_type", 4);
                startActivity(intent2);
                break;
            case 5:
                break;
            case 6:
                Intent intent3 = new Intent(this, ReportDiagramActivity.class);
                intent3.putExtra("report_type", 6);
                startActivity(intent3);
        }
    }

    @Override
    public void openDetails(long date) {
        Intent intent = new Intent(this, EditNoteActivity.class);
        intent.putExtra("edit_date", date);
        startActivity(intent);
    }

    @Override
    public void onAddDay(long date) {
        Intent intent = new Intent(this, EditNoteActivity.class);
        intent.putExtra("edit_date", date);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only request code 11 is handled, and its toast shows without checking resultCode.
        switch (requestCode) {
            case 11: {
                Toast.makeText(this, "PinCode enabled", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Maps each bottom menu item to a page index 0 to 3; returning true marks the item selected,
     * false for any other id leaves the selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.navigation_day:
                            viewPager.setCurrentItem(0);
                            return true;
                        case R.id.navigation_calendar:
                            viewPager.setCurrentItem(1);
                            return true;
                        case R.id.navigation_reports:
                            viewPager.setCurrentItem(2);
                            return true;
                        case R.id.navigation_settings:
                            viewPager.setCurrentItem(3);
                            return true;
                    }
                    return false;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initStorage();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The flag defaults to true when absent, so a fresh install goes to the survey and skips
        // both the rate dialog and the PIN prompt in that run.
        if (preferences.getBoolean("firstLunch", true)) {
            Intent intent = new Intent(this, SurveyActivity.class);
            startActivity(intent);
        } else {
            // On later launches the rate dialog appears each time until "isRated" is stored as
            // true.
            if (!preferences.getBoolean("isRated", false)) {
                PeriodUtils.showRateDialog(this);
            }

            // Ask for the PIN when the app lock is enabled
            if (LockManager.getInstance().isAppLockEnabled()) {
                // The PIN screen is started on top while this activity still goes on to build its
                // pager below.
                Intent intent = new Intent(MainActivity.this, PinCodeActivity.class);
                intent.putExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
                startActivity(intent);
            }
        }
        viewPager = (ViewPager) findViewById(R.id.main_screen_view_pager);
        bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);

        // Uses the support fragment manager so the adapter's fragments are attached to this
        // activity.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the bottom bar in step with swipes; setSelectedItemId fires
                // navigationListener, which sets the same page again, so the two listeners settle
                // rather than loop.
                switch (position) {
                    case 0:
                        bottomNavigation.setSelectedItemId(R.id.navigation_day);
                        break;
                    case 1:
                        bottomNavigation.setSelectedItemId(R.id.navigation_calendar);
                        break;
                    case 2:
                        bottomNavigation.setSelectedItemId(R.id.navigation_reports);
                        break;
                    case 3:
                        bottomNavigation.setSelectedItemId(R.id.navigation_settings);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts the Mobile Ads SDK with the app ID once the screen is built.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releases the connection initStorage opened
        database.close();
    }

    /**
     * Adapter class for Main screen pages.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match both the cases in getItem and the four navigation items; a higher count
            // would reach getItem positions that return null.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null for any position outside 0 to 3.
            Fragment fragment = null;
            switch (position) {
                case 0: //first page
                    // FragmentPagerAdapter calls getItem only when the manager holds no fragment
                    // for the position, so after recreation the restored fragments are reused and
                    // these fields can remain null.
                    dayFragment = DayFragment.newInstance();
                    fragment = dayFragment;
                    break;
                case 1: // second page
                    calendarFragment = CalendarFragment.newInstance();
                    fragment = calendarFragment;
                    break;
                case 2: // third page
                    reportsFragment = ReportsFragment.newInstance();
                    fragment = reportsFragment;
                    break;
                case 3: // fourth page
                    settingsFragment = SettingsFragment.newInstance();
                    fragment = settingsFragment;
                    break;
            }
            return fragment;
        }
    }
}
