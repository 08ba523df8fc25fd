/*
 * Keeps two calendars that onDraw compares with Calendar.equals. month sits at midnight on the 1st
 * of the shown month, and selected sits at midnight on the chosen day. A GestureDetector turns
 * taps into days through getDateAt and turns flings into changeMonth calls. Each path changes
 * state, redraws with invalidate and reports to the optional CalendarListener. onDraw lays out one
 * weekday row and ROWS week rows, and for every day draws its events, then the today or selected
 * circle, then the number on top.
 */
package com.jaldarel.periodcalendar.calendar.compactcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jaldarel.periodcalendar.calendar.compactcalendarview.events.Event;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Draws one month as a grid of seven columns under a row of weekday names, with the events on
 * their days. A tap selects a day; a horizontal swipe changes the month.
 */
public class CompactCalendarView extends View {

    /**
     * Indicator style that fills the whole day with the event colour; any other style draws a
     * dot under the day number.
     */
    public static final int FILL_LARGE_INDICATOR = 1;

    /**
     * Six week rows always suffice: a 31-day month whose 1st falls in the last column fills 6 + 31
     * = 37 cells, which is six rows.
     */
    private static final int ROWS = 6;

    /**
     * Kept at midnight on day 1. Clones of it give the days in getDateAt and onDraw, so those days
     * are midnight values too.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * Must stay at midnight, because Calendar.equals compares the time as well and would otherwise
     * match no drawn day.
     */
    private final Calendar selected = Calendar.getInstance();
    /**
     * addEvents appends with no duplicate check, and onDraw scans the whole list for every day.
     */
    private final List<Event> events = new ArrayList<>();
    /**
     * Shared by every drawing step. drawEvent leaves its own style, colour and stroke width
     * behind, so each step sets what it needs first.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private CalendarListener listener;
    private boolean useThreeLetterAbbreviation;
    private boolean scrollMonth = true;
    /**
     * Starts at 0, so events show as dots until FILL_LARGE_INDICATOR is set.
     */
    private int indicatorStyle;
    private int currentDayColor = Color.LTGRAY;
    private int selectedDayColor = Color.GRAY;

    public interface CalendarListener {
        void onDateSelected(Date dateClicked);

        void onMonthScrolled(Date firstDayOfNewMonth);
    }

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        toFirstDay(month);
        toMidnight(selected);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets the view receive the rest of the gesture;
                // without it no tap or fling would be seen.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Null for the weekday row and for empty cells, so such taps leave the selection
                // and listener untouched.
                Date date = getDateAt(e.getX(), e.getY());
                if (date != null) {
                    selected.setTime(date);
                    invalidate();
                    if (listener != null) {
                        listener.onDateSelected(date);
                    }
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Returns false, leaving the month unchanged, when scrolling is off or the fling
                // is more vertical than horizontal.
                if (!scrollMonth || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                // A negative velocityX means the finger moved left, which shows the next month.
                changeMonth(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
    }

    public void setListener(CalendarListener listener) {
        this.listener = listener;
    }

    public void setUseThreeLetterAbbreviation(boolean useThreeLetterAbbreviation) {
        this.useThreeLetterAbbreviation = useThreeLetterAbbreviation;
        invalidate();
    }

    public void setCurrentSelectedDayBackgroundColor(int color) {
        selectedDayColor = color;
        invalidate();
    }

    public void setCurrentDayBackgroundColor(int color) {
        currentDayColor = color;
        invalidate();
    }

    public void setEventIndicatorStyle(int style) {
        indicatorStyle = style;
        invalidate();
    }

    /**
     * With false, a swipe no longer changes the month.
     */
    public void shouldScrollMonth(boolean scrollMonth) {
        this.scrollMonth = scrollMonth;
    }

    /**
     * Shows the month of date and selects that day.
     */
    public void setCurrentDate(Date date) {
        month.setTime(date);
        // Both calendars are truncated so their equals checks against the drawn days can match.
        toFirstDay(month);
        selected.setTime(date);
        toMidnight(selected);
        invalidate();
    }

    public Date getFirstDayOfCurrentMonth() {
        return month.getTime();
    }

    public void addEvents(List<Event> newEvents) {
        events.addAll(newEvents);
        invalidate();
    }

    public void removeAllEvents() {
        events.clear();
        invalidate();
    }

    public void showNextMonth() {
        changeMonth(1);
    }

    public void showPreviousMonth() {
        changeMonth(-1);
    }

    private void changeMonth(int amount) {
        // The day stays the 1st because every month has one. selected is not moved, so it may lie
        // outside the new month and show no circle.
        month.add(Calendar.MONTH, amount);
        invalidate();
        if (listener != null) {
            listener.onMonthScrolled(month.getTime());
        }
    }

    /**
     * The column of the 1st in the grid, counted from the locale's first day of the week.
     */
    private int firstColumn() {
        // For example, a 1st on Wednesday (4) with Monday (2) as first weekday gives (4 - 2 + 7) %
        // 7 = 2, the third column; with Sunday (1) first it gives 3.
        return (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    private float cellHeight() {
        // One extra row for the weekday names above the ROWS week rows.
        return getHeight() / (ROWS + 1f);
    }

    /**
     * The day under a point of the grid at midnight, or null for the weekday row and the cells
     * outside the month.
     */
    public Date getDateAt(float x, float y) {
        // For example, a 700 by 700 view has 100-pixel cells; a tap at (250, 150) gives row 0 and
        // column 2, and with firstColumn 2 that is day 0 + 2 - 2 + 1 = 1. A tap at y 50 gives row
        // -1, which is the weekday row.
        int row = (int) (y / cellHeight()) - 1;
        int column = (int) (x / cellWidth());
        int day = row * 7 + column - firstColumn() + 1;
        // column > 6 catches x at the right edge. The day range rejects leading empty cells,
        // trailing cells and rows below the month.
        if (row < 0 || column > 6 || day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        // Works on a clone so the shown month is not moved.
        Calendar date = (Calendar) month.clone();
        date.set(Calendar.DAY_OF_MONTH, day);
        return date.getTime();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height, the view takes 7 rows at 7/9 of the width. For example, a width
        // of 900 gives a height of 700 and cells of about 128 by 100.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width * (ROWS + 1) / 9;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = cellWidth();
        float h = cellHeight();
        float radius = Math.min(w, h) * 0.4f;
        // ascent is negative, so this averages to a negative value; subtracting it moves the text
        // baseline down so the text is centred on the y coordinate.
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        String[] names = new DateFormatSymbols().getShortWeekdays();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i < 7; i++) {
            // getShortWeekdays is indexed 1 (Sunday) to 7 (Saturday). With Monday (2) first, i = 0
            // reads index 2 and i = 6 reads (1 + 6) % 7 + 1 = 1, Sunday.
            String name = names[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1];
            canvas.drawText(useThreeLetterAbbreviation ? name : name.substring(0, 1), w * (i + 0.5f), h / 2 - textOffset, paint);
        }

        // Recomputed on every draw so the highlight follows the date when the view redraws after
        // midnight.
        Calendar today = Calendar.getInstance();
        toMidnight(today);
        Calendar day = (Calendar) month.clone();
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            // The cell index counts across rows. For example, cell 9 is column 2 of the second
            // week row, centred at h * 2.5.
            int cell = firstColumn() + d - 1;
            float cx = w * (cell % 7 + 0.5f);
            float cy = h * (cell / 7 + 1.5f);
            for (Event event : events) {
                Calendar eventDay = Calendar.getInstance();
                eventDay.setTimeInMillis(event.getTimeInMillis());
                toMidnight(eventDay);
                // Both sides are midnight in the default time zone, so any time during the event's
                // day matches.
                if (eventDay.equals(day)) {
                    drawEvent(canvas, event, cx, cy, w, radius);
                }
            }
            paint.setStyle(Paint.Style.FILL);
            // When the selected day is also today, the selected colour wins.
            if (day.equals(selected) || day.equals(today)) {
                paint.setColor(day.equals(selected) ? selectedDayColor : currentDayColor);
                canvas.drawCircle(cx, cy, radius * 0.7f, paint);
            }
            // The number is drawn last so it stays readable over the event shapes and the circle.
            paint.setColor(Color.BLACK);
            canvas.drawText(Integer.toString(d), cx, cy - textOffset, paint);
        }
    }

    /**
     * A filled day joins its neighbours into a band that is rounded at the first and last day;
     * a predicted day is drawn as an outline, the ovulation day as a ring around the day.
     */
    private void drawEvent(Canvas canvas, Event event, float cx, float cy, float w, float radius) {
        paint.setColor(event.getColor());
        // The stroke width only matters for the outline styles (ring, predicted outline and
        // lines).
        paint.setStrokeWidth(radius / 5);
        paint.setStyle(event.isPredicted() || event.isOvulation() ? Paint.Style.STROKE : Paint.Style.FILL);
        if (event.isOvulation()) {
            canvas.drawCircle(cx, cy, radius * 1.1f, paint);
        } else if (indicatorStyle != FILL_LARGE_INDICATOR) {
            // The dot is always filled, even for predicted days.
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy + radius, radius / 6, paint);
        } else if (event.isFirst() || event.isLast()) {
            canvas.drawCircle(cx, cy, radius, paint);
        } else if (event.isPredicted()) {
            canvas.drawLine(cx - w / 2, cy - radius, cx + w / 2, cy - radius, paint);
            canvas.drawLine(cx - w / 2, cy + radius, cx + w / 2, cy + radius, paint);
        } else {
            canvas.drawRect(cx - w / 2, cy - radius, cx + w / 2, cy + radius, paint);
        }
    }

    /**
     * Only the time fields change; the date is kept.
     */
    private static void toMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static void toFirstDay(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        toMidnight(calendar);
    }
}
