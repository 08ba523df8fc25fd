/*
 * Unit-tests CompactCalendarView on a 700x700 px layout without an activity, set to a day in a
 * March that starts on a Sunday. cellsMapToTheDaysOfTheMonth checks getDateAt's pixel-to-day
 * mapping, in which the first 100 px row gives no date. The other test pages by method call and by
 * swipe, and every onMonthScrolled callback is recorded in scrolled.
 */
package com.jaldarel.periodcalendar.calendar.compactcalendarview;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CompactCalendarViewTest {

    private CompactCalendarView view;
    /**
     * Collects the first day of each month reported by onMonthScrolled, in order.
     */
    private final List<Date> scrolled = new ArrayList<>();

    @Before
    public void setUp() {
        view = new CompactCalendarView(RuntimeEnvironment.getApplication(), null);
        // layout gives the view its size without measuring. Seven rows and seven columns of 700 px
        // make 100 px cells.
        view.layout(0, 0, 700, 700);
        view.setListener(new CompactCalendarView.CalendarListener() {
            @Override
            public void onDateSelected(Date dateClicked) {
            }

            @Override
            public void onMonthScrolled(Date firstDayOfNewMonth) {
                scrolled.add(firstDayOfNewMonth);
            }
        });
        Calendar march = Calendar.getInstance();
        march.set(2026, Calendar.MARCH, 17);
        view.setCurrentDate(march.getTime());
    }

    private static String day(Date date) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    @Test
    public void cellsMapToTheDaysOfTheMonth() {
        // March 2026 starts on a Sunday, the first column in the default locale; rows are 100 px
        assertNull(view.getDateAt(50, 50));
        // For a point (x, y), the column is x / 100 and the row is y / 100. (50, 150) is column 0,
        // row 1, the 1st; (650, 150) is column 6, the 7th; (250, 350) is column 2, row 3, so day 1
        // + 2 * 7 + 2 = 17.
        assertEquals("2026-03-01", day(view.getDateAt(50, 150)));
        assertEquals("2026-03-07", day(view.getDateAt(650, 150)));
        assertEquals("2026-03-17", day(view.getDateAt(250, 350)));
        assertEquals("2026-03-31", day(view.getDateAt(250, 550)));
        // Column 3 of the last row lies past the 31st, so it has no date.
        assertNull(view.getDateAt(350, 550));
        assertEquals("2026-03-01", day(view.getFirstDayOfCurrentMonth()));
    }

    @Test
    public void monthsChangeByButtonAndSwipeUnlessScrollingIsOff() {
        // Three steps back from March give February, January and December of the previous year, so
        // the third callback is December's 1st.
        view.showPreviousMonth();
        view.showPreviousMonth();
        view.showPreviousMonth();
        assertEquals("2025-12-01", day(scrolled.get(2)));
        // A swipe from right to left moves forward one month, to January.
        swipe(600, 100);
        assertEquals("2026-01-01", day(view.getFirstDayOfCurrentMonth()));
        // With scrolling off, the same swipe leaves the month unchanged and adds no callback.
        // scrolled therefore holds 4 entries: three button steps and one swipe.
        view.shouldScrollMonth(false);
        swipe(600, 100);
        assertEquals("2026-01-01", day(view.getFirstDayOfCurrentMonth()));
        assertEquals(4, scrolled.size());
    }

    private void swipe(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        // A midway MOVE gives the gesture a drag step between down and up.
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }
}
