/*
 * Draws a 28-day line graph for weight or temperature and supplies the 28-day query that the sleep
 * column chart also uses. onCreate picks the colour and title from "report_type", with 2 (the
 * default) meaning weight and anything else meaning temperature. It loads the daily series through
 * getLastDays and plots only days with a non-zero value while labelling every day. It then pins
 * the viewport to the full label range.
 */
package com.jaldarel.periodcalendar.reports;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.data.PeriodDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Line graph of the weight ("report_type" 2) or temperature (3) of the last 28 days.
 */
public class ReportGraphLineActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_graph_line);
        // The same type is passed unchanged to getDailyChartData, so it selects both the styling
        // and which daily values are queried.
        int type = getIntent().getIntExtra("report_type", 2);
        int color = getResources().getColor(type == 2 ? R.color.health_parameter_weight : R.color.health_parameter_temperature);
        ((TextView) findViewById(R.id.text_view_report_title)).setText(type == 2 ? R.string.report_weight : R.string.report_temperature);

        ChartData chartData = getLastDays(this, type);
        List<PointValue> points = new ArrayList<>();
        List<AxisValue> labels = new ArrayList<>();
        for (int i = 0; i < chartData.getData().size(); i++) {
            // a stored 0 means the day has no entry
            if (chartData.getData().get(i) != 0) {
                // A day without an entry adds no point, so the line joins the nearest entered days
                // on either side. The x value stays the day index i, not the position in points,
                // so days keep their place under their labels.
                points.add(new PointValue(i, chartData.getData().get(i)));
            }
            // A label is added for every day, so the label list always has one entry per day of
            // data even where points are missing.
            labels.add(new AxisValue(i).setLabel(chartData.getLabels().get(i)));
        }
        List<Line> lines = new ArrayList<>();
        lines.add(new Line(points).setColor(color));
        LineChartData data = new LineChartData(lines);
        data.setAxisXBottom(new Axis(labels));
        // room for values such as "62.5" now that the axis need not start at 0
        data.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(5));
        LineChartView chart = (LineChartView) findViewById(R.id.chart_report);
        chart.setLineChartData(data);
        // the x axis keeps all days, whichever of them have points
        Viewport viewport = new Viewport(chart.getMaximumViewport());
        viewport.left = 0;
        // With 28 days this is 27, so the first and last day sit on the chart edges.
        viewport.right = labels.size() - 1;
        // Automatic calculation is switched off so the bounds set here are not refitted to the
        // data. Both the maximum and the current viewport get them, so the graph opens fully
        // zoomed out over all days.
        chart.setViewportCalculationEnabled(false);
        chart.setMaximumViewport(viewport);
        chart.setCurrentViewport(viewport);
    }

    /**
     * The daily values of type from 27 days ago to today.
     */
    static ChartData getLastDays(AppCompatActivity activity, int type) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale. Strings in yyyy-MM-dd
        // form also sort in date order.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar day = Calendar.getInstance();
        // Today is formatted before the calendar is moved back. Subtracting 27 days then gives an
        // inclusive range of 28 days; for example, the 28th of a month gives the 1st to the 28th.
        String today = formatter.format(day.getTime());
        // add on DAY_OF_MONTH carries across month and year boundaries, so a range starting in the
        // previous month or year comes out right.
        day.add(Calendar.DAY_OF_MONTH, -27);
        return PeriodDatabase.getInstance(activity).getDailyChartData(formatter.format(day.getTime()), today, type);
    }
}
