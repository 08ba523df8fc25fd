/*
 * Builds a column chart for one report. It reads "report_type" from the launching intent and
 * treats 4, which is also the default, as sleep and any other value as cycle lengths. It then
 * fetches a ChartData of values and labels and turns each entry into a one-bar column with a
 * matching x-axis label.
 */
package com.jaldarel.periodcalendar.reports;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.data.PeriodDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Column chart of the sleep of the last 28 days ("report_type" 4) or of this year's cycle
 * lengths (6).
 */
public class ReportDiagramActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the window and the
        // inflated views are created with it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_diagram);
        // Any value other than 4, including 6, takes the cycle branch. A missing extra counts as
        // sleep.
        boolean sleep = getIntent().getIntExtra("report_type", 4) == 4;
        int color = getResources().getColor(sleep ? R.color.health_parameter_sleep : R.color.colorPrimary);
        ((TextView) findViewById(R.id.text_view_report_title)).setText(sleep ? R.string.report_sleep : R.string.report_cycle);

        // Sleep reuses the 28-day window of ReportGraphLineActivity.getLastDays. The cycle branch
        // passes the current calendar year taken from Calendar.YEAR.
        ChartData chartData = sleep ? ReportGraphLineActivity.getLastDays(this, 4)
                : PeriodDatabase.getInstance(this).getCycleChartForYear(Calendar.getInstance().get(Calendar.YEAR));
        List<Column> columns = new ArrayList<>();
        List<AxisValue> labels = new ArrayList<>();
        // Data and labels are read by the same index, so the labels list must be at least as long
        // as the data. Bar i sits at x position i under label i.
        for (int i = 0; i < chartData.getData().size(); i++) {
            List<SubcolumnValue> values = new ArrayList<>();
            values.add(new SubcolumnValue(chartData.getData().get(i), color));
            columns.add(new Column(values));
            labels.add(new AxisValue(i).setLabel(chartData.getLabels().get(i)));
        }
        ColumnChartData data = new ColumnChartData(columns);
        data.setAxisXBottom(new Axis(labels));
        // Grid lines on the y axis let bar heights be read against the axis values.
        data.setAxisYLeft(new Axis().setHasLines(true));
        ((ColumnChartView) findViewById(R.id.chart_report)).setColumnChartData(data);
    }
}
