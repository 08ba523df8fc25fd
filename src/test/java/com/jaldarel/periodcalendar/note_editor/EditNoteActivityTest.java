/*
 * Robolectric tests of the note editor: each test opens EditNoteActivity from an intent, taps
 * choices by their visible labels, then saves or goes back, and reads the stored note back through
 * PeriodDatabase. The first test starts from the main screen's add button and afterwards counts
 * the rows shown on the day and calendar pages. The second test stores a note as JSON for an
 * earlier day and checks that the editor shows those choices, drops one when it is tapped again,
 * and discards changes made before a back press. Helpers such as saveCycle, startMain and midnight
 * are inherited from AppTestBase.
 */
package com.jaldarel.periodcalendar.note_editor;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldarel.periodcalendar.AppTestBase;
import com.jaldarel.periodcalendar.MainActivity;
import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.data.PeriodDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditNoteActivityTest extends AppTestBase {

    /**
     * Scans only the direct children of the group layout and compares each child's text with the
     * label, so every child must be a TextView or the cast fails. When no child matches, the
     * AssertionError carries the missing label, so a renamed choice names itself in the failure.
     */
    private static TextView item(EditNoteActivity editor, int group, String label) {
        ViewGroup items = (ViewGroup) editor.findViewById(group);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(label)) {
                return (TextView) items.getChildAt(i);
            }
        }
        throw new AssertionError(label);
    }

    private static EditNoteActivity open(Intent intent) {
        // setup drives the activity through create, start and resume, so its views exist and can
        // be clicked as soon as this returns.
        return Robolectric.buildActivity(EditNoteActivity.class, intent).setup().get();
    }

    @Test
    public void chosenItemsAreSavedAndShownOnTheDayAndCalendarPages() {
        saveCycle(3, 28, 5);
        MainActivity main = startMain();
        main.findViewById(R.id.fab_add).performClick();
        // The intent the add button started is kept and used later to open the editor directly.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // This entry is stored for today before the editor opens. The later weight check of 60
        // shows that saving the chosen items keeps this value.
        PeriodDatabase.getInstance(main).savePeriodEntry(2, 60f, null, null, new Date());

        EditNoteActivity editor = open(intent);
        item(editor, R.id.layout_note_symptoms, "Headache").performClick();
        item(editor, R.id.layout_note_discharge, "Heavy").performClick();
        item(editor, R.id.layout_note_mood, "Happy").performClick();
        editor.findViewById(R.id.button_note_save).performClick();
        // The save button ends the editor itself, so nothing else has to close it.
        assertTrue(editor.isFinishing());

        NoteData note = PeriodDatabase.getInstance(main).getPeriodForDate(new Date());
        // Stored values are keys, not labels: tapping "Headache" stores "head_ache".
        assertEquals(Arrays.asList("head_ache"), note.getSymptoms());
        assertEquals(Arrays.asList("heavy"), note.getDischarge());
        assertEquals(Arrays.asList("happy"), note.getMood());
        // A group with nothing chosen comes back as an empty list, not null.
        assertTrue(note.getIntimacy().isEmpty());
        assertEquals(60f, note.getWeight(), 0.001f);

        MainActivity again = startMain();
        // Lets posted work on the main looper finish before the adapters are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(4, ((RecyclerView) again.findViewById(R.id.recycler_view_day_notes)).getAdapter().getItemCount());
        ((ViewPager) again.findViewById(R.id.main_screen_view_pager)).setCurrentItem(1);
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.recycler_view_calendar_notes)).getAdapter().getItemCount());
    }

    @Test
    public void reopeningShowsTheChoiceAndUnchoosingRemovesIt() {
        // The note belongs to a day other than today and is reached only through the edit_date
        // extra.
        long day = midnight(-2);
        NoteData saved = new NoteData();
        saved.getMood().add("sad");
        saved.getIntimacy().add("protected");
        // The note goes in as Gson JSON of a NoteData, in the form the editor is expected to read
        // back.
        PeriodDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .savePeriodEntry(1, 0, new com.google.gson.Gson().toJson(saved), null, new Date(day));
        Intent intent = new Intent().putExtra("edit_date", day);

        EditNoteActivity editor = open(intent);
        // Stored choices show as selected when the editor opens, and choices that were not stored
        // do not.
        assertTrue(item(editor, R.id.layout_note_mood, "Sad").isSelected());
        assertTrue(!item(editor, R.id.layout_note_mood, "Happy").isSelected());
        // Tapping a selected choice unselects it, so the saved mood list becomes empty while
        // intimacy stays as it was.
        item(editor, R.id.layout_note_mood, "Sad").performClick();
        editor.findViewById(R.id.button_note_save).performClick();

        NoteData note = PeriodDatabase.getInstance(editor).getPeriodForDate(new Date(day));
        assertTrue(note.getMood().isEmpty());
        assertEquals(Arrays.asList("protected"), note.getIntimacy());

        editor = open(intent);
        item(editor, R.id.layout_note_intimacy, "Orgasm").performClick();
        // Leaving with back after choosing "Orgasm" must leave the stored intimacy list unchanged.
        editor.onBackPressed();
        assertEquals(Arrays.asList("protected"), PeriodDatabase.getInstance(editor).getPeriodForDate(new Date(day)).getIntimacy());
    }
}
