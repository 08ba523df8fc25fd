/*
 * Builds four groups of toggle items from KEYS and the matching label arrays. The initial
 * selection comes from the stored NoteData of the day. The items edit the note's own lists in
 * place, so Save only has to serialise the note with Gson and store it for the same date before
 * closing.
 */
package com.jaldarel.periodcalendar.note_editor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.data.PeriodDatabase;
import com.jaldarel.periodcalendar.data.PeriodUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Edits the symptoms, flow, mood and intimacy items of the day in the "edit_date" extra. It opens
 * with the saved items chosen; Save stores them as that day's detail.
 */
public class EditNoteActivity extends AppCompatActivity {

    // the keys PeriodUtils.getSymptomDrawable knows, by group
    private static final String[][] KEYS = {
            {"stomach_spasm", "head_ache", "back_ache", "akne", "nausea", "tired", "temperature", "chest_sensitivity"},
            {"light", "medium", "heavy", "spotting"},
            {"normal", "good", "happy", "in_love", "changeable", "sad", "cry", "depressed", "nervous", "angry"},
            {"protected", "unprotected", "orgasm", "no_orgasm"}};
    /**
     * Both arrays run parallel to KEYS: group g is filled from KEYS[g] with labels from LABELS[g].
     * Each label array needs at least as many entries as its key row, or labels[i] fails.
     */
    private static final int[] GROUPS = {R.id.layout_note_symptoms, R.id.layout_note_discharge, R.id.layout_note_mood, R.id.layout_note_intimacy};
    private static final int[] LABELS = {R.array.note_symptoms, R.array.note_discharge, R.array.note_mood, R.array.note_intimacy};

    private Date date;
    private NoteData note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views created from the layout pick it up.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_note);

        // Without the extra, the current moment is edited.
        date = new Date(getIntent().getLongExtra("edit_date", Calendar.getInstance().getTimeInMillis()));
        note = PeriodDatabase.getInstance(this).getPeriodForDate(date);
        // A day with no stored entry starts from an empty note, so the list getters below never
        // see null.
        if (note == null) {
            note = new NoteData();
        }
        ((TextView) findViewById(R.id.text_view_edit_note_date)).setText(DateFormat.getDateInstance().format(date));

        // The order must match KEYS: symptoms, discharge, mood, intimacy.
        ArrayList<ArrayList<String>> chosen = new ArrayList<>();
        chosen.add(note.getSymptoms());
        chosen.add(note.getDischarge());
        chosen.add(note.getMood());
        chosen.add(note.getIntimacy());
        for (int g = 0; g < KEYS.length; g++) {
            ViewGroup group = (ViewGroup) findViewById(GROUPS[g]);
            String[] labels = getResources().getStringArray(LABELS[g]);
            for (int i = 0; i < KEYS[g].length; i++) {
                // Each item gets the live list of its group, so a tap changes the note at once and
                // nothing is copied back before saving.
                group.addView(createItem(KEYS[g][i], labels[i], chosen.get(g)));
            }
        }

        findViewById(R.id.button_note_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores whatever the note holds when Save is tapped, including its weight,
                // temperature, sleep and text, which this screen does not change.
                PeriodDatabase.getInstance(EditNoteActivity.this).savePeriodEntry(1, 0, new Gson().toJson(note), null, date);
                finish();
            }
        });
    }

    /**
     * An item shows its icon over its label and is marked while its key is in the chosen list;
     * a tap adds or removes it.
     */
    private View createItem(final String key, String label, final ArrayList<String> chosen) {
        TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_note, null);
        item.setText(label);
        item.setCompoundDrawablesWithIntrinsicBounds(0, PeriodUtils.getSymptomDrawable(key), 0, 0);
        // A key already present is shown as chosen. On untap, remove drops only its first
        // occurrence from the list.
        item.setSelected(chosen.contains(key));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    chosen.add(key);
                } else {
                    chosen.remove(key);
                }
            }
        });
        return item;
    }
}
