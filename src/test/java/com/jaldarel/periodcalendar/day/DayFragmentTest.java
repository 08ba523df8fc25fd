/*
 * Tests the Day page, MainActivity's first fragment. Each test seeds cycles and entries, starts
 * the activity and reads the page's views. These are the cycle circle and phase texts, the notes
 * list whose first row edits the weight, the Monday-first week strip coloured on period days, and
 * the buttons that open the note editor and the period editor.
 */
package com.jaldarel.periodcalendar.day;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaldarel.periodcalendar.AppTestBase;
import com.jaldarel.periodcalendar.MainActivity;
import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.calendar.CalendarEditorDialog;
import com.jaldarel.periodcalendar.data.PeriodDatabase;
import com.jaldarel.periodcalendar.note_editor.EditNoteActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DayFragmentTest extends AppTestBase {

    /**
     * Strip views from Monday to Sunday, so index i is weekday slot i.
     */
    private static final int[] STRIP = {R.id.text_view_monday, R.id.text_view_tuesday, R.id.text_view_wednesday,
            R.id.text_view_thursday, R.id.text_view_friday, R.id.text_view_saturday, R.id.text_view_sunday};

    private View dayPage(MainActivity main) {
        // Relies on the day fragment being the first in the fragment manager's list.
        return main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void dayPageShowsTheCycleAndSavesWeight() {
        saveCycle(3, 28, 5);
        PeriodDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).savePeriodEntry(2, 60f, null, null, new Date());
        MainActivity main = startMain();
        View page = dayPage(main);

        // There is one circle child per cycle day, 28 for a 28-day cycle. A start 3 days ago makes
        // today "Day 4", counting from 1.
        assertEquals(28, ((android.view.ViewGroup) page.findViewById(R.id.circle_layout)).getChildCount());
        assertEquals("Period", text(page, R.id.text_view_cyrcle_title));
        assertEquals("Day 4", text(page, R.id.text_view_cyrcle_days));

        RecyclerView notes = (RecyclerView) page.findViewById(R.id.recycler_view_day_notes);
        // The first note row edits the weight. The value is saved as soon as the dialog is
        // answered, and the row shows it only after idling.
        notes.getChildAt(0).performClick();
        enter("61.5");
        assertEquals(61.5f, PeriodDatabase.getInstance(main).getPeriodForDate(new Date()).getWeight(), 0.001f);
        ShadowLooper.idleMainLooper();
        assertEquals("61.5 kg", ((TextView) notes.getChildAt(0).findViewById(R.id.text_view_row_note)).getText().toString());

        notes.getChildAt(0).performClick();
        // Non-numeric input is refused with a toast, and empty input leaves the stored 61.5
        // unchanged.
        enter("abc");
        assertEquals("Not saved: enter a number such as 61.5", ShadowToast.getTextOfLatestToast());
        notes.getChildAt(0).performClick();
        enter("");
        assertEquals(61.5f, PeriodDatabase.getInstance(main).getPeriodForDate(new Date()).getWeight(), 0.001f);
    }

    @Test
    public void aRecycledNoteRowShowsNoOldValue() {
        PeriodDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).savePeriodEntry(2, 60f, null, null, new Date());
        // Ten symptoms make the horizontal list longer than the screen, so scrolling 5000 px
        // reuses row views. Every row then shown must have an empty value text.
        PeriodDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).savePeriodEntry(1, 0, "{\"symptoms\":[\"akne\",\"akne\",\"akne\",\"akne\",\"akne\",\"akne\",\"akne\",\"akne\",\"akne\",\"akne\"]}", null, new Date());
        saveCycle(3, 28, 5);
        RecyclerView notes = (RecyclerView) dayPage(startMain()).findViewById(R.id.recycler_view_day_notes);
        notes.scrollBy(5000, 0);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < notes.getChildCount(); i++) {
            assertEquals("", ((TextView) notes.getChildAt(i).findViewById(R.id.text_view_row_note)).getText().toString());
        }
    }

    @Test
    public void weekStripIsRepaintedWhenThePeriodChanges() {
        // the cycle starts on this week's Monday, strip slot 0, with a 5-day flow
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and adding 5 mod 7 maps Monday to 0
        // and Sunday to 6. For example, Wednesday 4 becomes 2, so today is also the number of days
        // since Monday.
        long monday = saveCycle(today, 28, 5);
        MainActivity main = startMain();
        // the editor moves the start to Tuesday and ends the flow after a day
        PeriodDatabase.getInstance(main).saveCycle(monday, monday + 86400000L, 28, 1);
        // refreshFragments is needed for the page to redraw from the changed cycle.
        main.refreshFragments();
        View page = dayPage(main);
        assertEquals("", text(page, R.id.text_view_day_1));
        // Slots 2 to 4 were period days under the old 5-day flow and must lose the period colour.
        // Today is skipped because its own highlight uses that colour.
        for (int i = 2; i < 5; i++) {
            if (i != today) {
                assertNotEquals(page.getResources().getColor(R.color.colorPrimary),
                        ((TextView) page.findViewById(STRIP[i])).getCurrentTextColor());
            }
        }
    }

    @Test
    public void weekStripColoursExactlyThePeriodDays() {
        // Monday is strip slot 0; the cycle starts so that its sixth day lies in this week's strip
        // and is not today, whose own highlight has the period colour too
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // For slot i, the cycle day index is daysAgo - today + i. With daysAgo 4, day index 5, the
        // sixth day, falls on slot today + 1, which exists only up to Saturday. On a Sunday (slot
        // 6), 11 days ago puts it on Monday's slot 0.
        int daysAgo = today == 6 ? 11 : 4;
        saveCycle(daysAgo, 28, 5);
        View page = dayPage(startMain());
        int period = page.getResources().getColor(R.color.colorPrimary);
        for (int i = 0; i < 7; i++) {
            int day = daysAgo - today + i;
            if (i != today) {
                // The match is checked both ways: indexes 0 to 4 must have the period colour, and
                // days before the cycle or after the flow must not.
                assertEquals("cycle day " + day, day >= 0 && day < 5,
                        ((TextView) page.findViewById(STRIP[i])).getCurrentTextColor() == period);
            }
        }
    }

    @Test
    public void addButtonOpensTheNoteEditorAndEditPeriodTheEditor() {
        saveCycle(3, 28, 5);
        MainActivity main = startMain();
        View page = dayPage(main);

        page.findViewById(R.id.fab_add).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), intent.getComponent().getClassName());
        // The editor is expected to open on about now, within a one-minute tolerance for the
        // test's own run time.
        assertTrue(Math.abs(System.currentTimeMillis() - intent.getLongExtra("edit_date", 0)) < 60000);

        page.findViewById(R.id.buttton_day_edit_period).performClick();
        ShadowLooper.idleMainLooper();
        // The period button opens CalendarEditorDialog under the same "dialog" tag the Calendar
        // page uses.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof CalendarEditorDialog);
    }

    @Test
    public void phaseTextsFollowTheCycleDay() {
        // the newest saved cycle is the one shown
        saveCycle(31, 28, 5);
        // With a 28-day cycle started 31 days ago, the expected texts are "Period is late" and "in
        // 3 days".
        View page = dayPage(startMain());
        assertEquals("Period is late", text(page, R.id.text_view_cyrcle_title));
        assertEquals("in 3 days", text(page, R.id.text_view_cyrcle_days));

        // Each startMain builds a new activity that shows the newest cycle. A start 13 days ago
        // makes today day 14, expected as ovulation "Today".
        saveCycle(13, 28, 5);
        page = dayPage(startMain());
        assertEquals("Ovulation", text(page, R.id.text_view_cyrcle_title));
        assertEquals("Today", text(page, R.id.text_view_cyrcle_days));

        // A start 6 days ago makes today day 7, so ovulation on day 14 is 7 days away.
        saveCycle(6, 28, 5);
        page = dayPage(startMain());
        assertEquals("Ovulation", text(page, R.id.text_view_cyrcle_title));
        assertEquals("in 7 days", text(page, R.id.text_view_cyrcle_days));
        assertEquals("Low chance of getting pregnant", text(page, R.id.text_view_cyrcle_description));
    }
}
