/*
 * Exercises the Calendar page through real drawing and touch. cell finds a day's centre by probing
 * the view's own getDateAt over a 7x7 grid, and tapDay sends a down/up pair there. colorOf renders
 * the view into a bitmap and samples a pixel inside the day's marker, and showMonthOf pages until
 * the day is shown. The editor dialog tests reuse the first three helpers. The tests check the
 * colours of period, fertile and predicted days, month paging, saving weight and a note for a
 * tapped day, and refusal of future days.
 */
package com.jaldarel.periodcalendar.calendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jaldarel.periodcalendar.AppTestBase;
import com.jaldarel.periodcalendar.MainActivity;
import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.calendar.compactcalendarview.CompactCalendarView;
import com.jaldarel.periodcalendar.data.PeriodDatabase;
import com.jaldarel.periodcalendar.note_editor.EditNoteActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarFragmentTest extends AppTestBase {

    /**
     * The centre of the day's cell, found through the view's own mapping, or null when the day is
     * not in the shown month.
     */
    static float[] cell(CompactCalendarView view, long day) {
        // The view is split into seven equal columns and rows. Row 0 is skipped because getDateAt
        // returns no date there, as CompactCalendarViewTest shows.
        float w = view.getWidth() / 7f;
        float h = view.getHeight() / 7f;
        for (int row = 1; row < 7; row++) {
            for (int column = 0; column < 7; column++) {
                Date date = view.getDateAt(w * (column + 0.5f), h * (row + 0.5f));
                // Exact equality means day must be a local midnight, as midnight() produces. Any
                // other time of day finds no cell.
                if (date != null && date.getTime() == day) {
                    // The third value is 40% of the smaller cell side. For example, in a 700x700
                    // view the cells are 100 px, column 2 row 3 has its centre at (250, 350) and
                    // the radius is 40.
                    return new float[]{w * (column + 0.5f), h * (row + 0.5f), Math.min(w, h) * 0.4f};
                }
            }
        }
        return null;
    }

    static void tapDay(CompactCalendarView view, long day) {
        // For a day outside the shown month, cell returns null and c[0] throws
        // NullPointerException, so callers page to the month first.
        float[] c = cell(view, day);
        long now = SystemClock.uptimeMillis();
        // Both events share the down time. The up follows 50 ms later at the same point, forming a
        // single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, c[0], c[1], 0));
        // Idling lets the page handle the selection before the test reads or clicks anything.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The colour drawn on the day inside its marker, below the day number.
     */
    static int colorOf(CompactCalendarView view, long day, float dy) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        float[] c = cell(view, day);
        // dy scales the radius from the centre. With 100 px cells, 0.75 samples 30 px below and -1
        // samples 40 px above.
        return bitmap.getPixel((int) c[0], (int) (c[1] + c[2] * dy));
    }

    private static void showMonthOf(MainActivity main, CompactCalendarView view, long day) {
        // The direction is chosen by comparing with the first day of the shown month, so a day in
        // a later month presses next.
        while (cell(view, day) == null) {
            main.findViewById(day > view.getFirstDayOfCurrentMonth().getTime() ? R.id.button_next_month : R.id.button_previous_month).performClick();
        }
    }

    @Test
    public void calendarShowsCyclesAndSavesTheTappedDay() {
        // The cycle began 3 days ago. With flow 5, days start to start + 4 are expected in the
        // period colour.
        long start = saveCycle(3, 28, 5);
        MainActivity main = startMain();
        CompactCalendarView view = (CompactCalendarView) main.findViewById(R.id.compact_calendar_view);
        int period = main.getResources().getColor(R.color.colorPrimary);
        int fertile = main.getResources().getColor(R.color.circle_fertil_window);
        int predicted = main.getResources().getColor(R.color.circle_menstruation);

        showMonthOf(main, view, start);
        assertEquals(period, colorOf(view, start, 0.75f));
        assertEquals(period, colorOf(view, start + 2 * 86400000L, 0.75f));
        showMonthOf(main, view, start + 10 * 86400000L);
        // Ten days after the start is expected in the fertile-window colour.
        assertEquals(fertile, colorOf(view, start + 10 * 86400000L, 0.75f));
        long nextStart = start + 29 * 86400000L;
        showMonthOf(main, view, nextStart);
        // dy -1 samples above the day number. The predicted start has the predicted colour there,
        // and the day 5 days later must not.
        assertEquals(predicted, colorOf(view, nextStart, -1f));
        assertNotEquals(predicted, colorOf(view, nextStart + 5 * 86400000L, -1f));

        showMonthOf(main, view, start);
        TextView month = (TextView) main.findViewById(R.id.text_view_selected_month);
        // Going to the next month and back must change the month label each time, so the label
        // follows paging.
        main.findViewById(R.id.button_next_month).performClick();
        String next = month.getText().toString();
        main.findViewById(R.id.button_previous_month).performClick();
        assertNotEquals(next, month.getText().toString());

        // The tapped day becomes the target of the weight and note dialogs that enter answers.
        tapDay(view, start);
        main.findViewById(R.id.button_add_weight).performClick();
        enter("58");
        main.findViewById(R.id.card_view_add_note).performClick();
        enter("Cramps");
        // Input 58 is shown with one decimal and the unit, as "58.0 kg", and stored for the tapped
        // day.
        assertEquals("58.0 kg", ((TextView) main.findViewById(R.id.text_view_weight)).getText().toString());
        assertEquals("Cramps", ((TextView) main.findViewById(R.id.text_view_note_content)).getText().toString());
        assertEquals(58f, PeriodDatabase.getInstance(main).getPeriodForDate(new Date(start)).getWeight(), 0.001f);

        main.findViewById(R.id.button_add_details).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), details.getComponent().getClassName());
        // The details activity receives the tapped day's midnight as "edit_date".
        assertEquals(start, details.getLongExtra("edit_date", 0));
    }

    @Test
    public void aFutureDayIsRefused() {
        saveCycle(3, 28, 5);
        MainActivity main = startMain();
        CompactCalendarView view = (CompactCalendarView) main.findViewById(R.id.compact_calendar_view);
        long tomorrow = midnight(1);
        showMonthOf(main, view, tomorrow);
        // Tomorrow is refused: sleep shows a toast, details starts no activity, and no entry
        // exists for that date afterwards.
        tapDay(view, tomorrow);
        main.findViewById(R.id.button_add_sleep).performClick();
        assertEquals("You can't add data for a future day", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.button_add_details).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(null, PeriodDatabase.getInstance(main).getPeriodForDate(new Date(tomorrow)));
    }
}
