/*
 * Tests the charts behind the Reports page, which is page index 2 of the main pager. openReport
 * taps a row, checks which screen the row started, and builds that screen so its chart data can be
 * read. Entries are saved for given days through PeriodDatabase: kinds 2, 3 and 4 feed the weight,
 * temperature and sleep charts, and saved cycles feed the cycle columns. daysAgo turns a count of
 * days back into a Date at midnight.
 */
package com.jaldarel.periodcalendar.reports;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.jaldarel.periodcalendar.AppTestBase;
import com.jaldarel.periodcalendar.MainActivity;
import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.data.PeriodDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;

import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReportsTest extends AppTestBase {

    /**
     * Taps the report's row on the Reports page and starts the screen it asks for.
     */
    private Activity openReport(MainActivity main, int row, Class<? extends Activity> screen) {
        ((ViewPager) main.findViewById(R.id.main_screen_view_pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        ((ViewGroup) main.findViewById(R.id.layout_reports)).getChildAt(row).performClick();
        // The row starts its screen through an intent, so the intent is captured and checked
        // before the screen is built from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Date daysAgo(int days) {
        return new Date(midnight(-days));
    }

    @Test
    public void weightAndTemperatureLinesHoldTheLast28Days() {
        PeriodDatabase db = PeriodDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // The entry from 30 days ago is outside the 28-day window, so only two weight points
        // remain.
        db.savePeriodEntry(2, 61f, null, null, daysAgo(0));
        db.savePeriodEntry(2, 62f, null, null, daysAgo(10));
        db.savePeriodEntry(2, 63f, null, null, daysAgo(30));
        // An entry from 27 days ago falls on x 0, the first slot in the window.
        db.savePeriodEntry(3, 36.6f, null, null, daysAgo(27));
        MainActivity main = startMain();

        LineChartView weight = (LineChartView) openReport(main, 0, ReportGraphLineActivity.class).findViewById(R.id.chart_report);
        java.util.List<PointValue> points = weight.getLineChartData().getLines().get(0).getValues();
        // days without an entry have no point, but keep their place on the axis
        assertEquals(2, points.size());
        // A point's x is 27 minus its days back: the entry from 10 days ago sits at 17, and
        // today's entry sits at 27.
        assertEquals(17f, points.get(0).getX(), 0.001f);
        assertEquals(62f, points.get(0).getY(), 0.001f);
        assertEquals(27f, points.get(1).getX(), 0.001f);
        assertEquals(61f, points.get(1).getY(), 0.001f);
        // The axis keeps all 28 day labels even when most days have no point.
        assertEquals(28, weight.getLineChartData().getAxisXBottom().getValues().size());
        // The view opens on the whole window, from 0 to 27.
        assertEquals(0f, weight.getCurrentViewport().left, 0.001f);
        assertEquals(27f, weight.getCurrentViewport().right, 0.001f);

        LineChartView temperature = (LineChartView) openReport(main, 1, ReportGraphLineActivity.class).findViewById(R.id.chart_report);
        points = temperature.getLineChartData().getLines().get(0).getValues();
        assertEquals(1, points.size());
        assertEquals(36.6f, points.get(0).getY(), 0.001f);
    }

    @Test
    public void sleepAndCycleColumnsHoldTheirValues() {
        PeriodDatabase db = PeriodDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        db.savePeriodEntry(4, 7.5f, null, null, daysAgo(1));
        Calendar year = Calendar.getInstance();
        // Sets the date to January 1 of the current year and keeps the current time of day.
        year.set(Calendar.DAY_OF_YEAR, 1);
        db.saveCycle(year.getTimeInMillis(), year.getTimeInMillis(), 29, 5);
        // The second cycle starts 29 days after the first, right where the first cycle's length
        // ends.
        year.add(Calendar.DAY_OF_YEAR, 29);
        db.saveCycle(year.getTimeInMillis(), year.getTimeInMillis(), 31, 5);
        MainActivity main = startMain();

        ColumnChartData sleep = ((ColumnChartView) openReport(main, 2, ReportDiagramActivity.class).findViewById(R.id.chart_report)).getColumnChartData();
        assertEquals(28, sleep.getColumns().size());
        // Yesterday's sleep lands in column 26. Today's column 27 has no entry and reads 0 instead
        // of being left out.
        assertEquals(7.5f, sleep.getColumns().get(26).getValues().get(0).getValue(), 0.001f);
        assertEquals(0f, sleep.getColumns().get(27).getValues().get(0).getValue(), 0.001f);

        ColumnChartData cycles = ((ColumnChartView) openReport(main, 3, ReportDiagramActivity.class).findViewById(R.id.chart_report)).getColumnChartData();
        assertEquals(2, cycles.getColumns().size());
        assertEquals(29f, cycles.getColumns().get(0).getValues().get(0).getValue(), 0.001f);
        assertEquals(31f, cycles.getColumns().get(1).getValues().get(0).getValue(), 0.001f);
        // Column labels show each cycle's start date, and the first one reads "1 Jan".
        assertEquals("1 Jan", new String(cycles.getAxisXBottom().getValues().get(0).getLabelAsChars()));
    }

    @Test
    public void reportsOpenWithoutData() {
        MainActivity main = startMain();
        ColumnChartData cycles = ((ColumnChartView) openReport(main, 3, ReportDiagramActivity.class).findViewById(R.id.chart_report)).getColumnChartData();
        // With no saved cycles the screen still opens and shows zero columns.
        assertEquals(0, cycles.getColumns().size());
    }
}
