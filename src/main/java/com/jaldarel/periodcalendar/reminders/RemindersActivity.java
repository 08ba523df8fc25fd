/*
 * Builds one row per stored reminder type from the reminder table. Each row's controls act on that
 * type alone. The switch and the time picker go through ReminderScheduler.scheduleReminder, which
 * stores the next trigger and sets or cancels the alarm. The message dialog writes the text
 * straight to the database.
 */
package com.jaldarel.periodcalendar.reminders;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.data.PeriodDatabase;

import java.util.Calendar;
import java.util.Locale;

/**
 * One row per reminder type: its name, an on/off switch, its time of day and its message. Each
 * change is stored and the alarm planned again through ReminderScheduler.
 */
public class RemindersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminders);

        ViewGroup list = (ViewGroup) findViewById(R.id.layout_reminders);
        ReminderSchedule schedule = PeriodDatabase.getInstance(this).getReminders();
        String[] names = getResources().getStringArray(R.array.reminder_names);
        // The stored lists decide how many rows appear; names must have an entry for each type.
        for (int type = 0; type < schedule.getIsOn().size(); type++) {
            View row = LayoutInflater.from(this).inflate(R.layout.row_reminder, list, false);
            ((TextView) row.findViewById(R.id.text_view_reminder_name)).setText(names[type]);
            bindRow(row, type, schedule.getIsOn().get(type) != 0, schedule.getTimes().get(type), schedule.getMessages().get(type));
            list.addView(row);
        }
    }

    /**
     * The row's listeners share time and onSwitch, so the picker opens at the last chosen time and
     * the switch plans with it.
     */
    private void bindRow(View row, final int type, boolean on, long storedTime, String message) {
        final SwitchCompat onSwitch = (SwitchCompat) row.findViewById(R.id.switch_reminder);
        final TextView timeView = (TextView) row.findViewById(R.id.text_view_reminder_time);
        final TextView messageView = (TextView) row.findViewById(R.id.text_view_reminder_message);
        // A reminder never set starts at 10:00.
        final Calendar time = Calendar.getInstance();
        // Only the hour and minute of this calendar are ever read.
        time.setTimeInMillis(storedTime);
        if (storedTime == 0) {
            time.set(Calendar.HOUR_OF_DAY, 10);
            time.set(Calendar.MINUTE, 0);
        }
        // The switch is set before its listener is attached, so showing the stored state plans no
        // alarm.
        onSwitch.setChecked(on);
        // Formats hours and minutes with two digits, so 9 and 5 show as "09:05".
        timeView.setText(String.format(Locale.getDefault(), "%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)));
        messageView.setText(message == null || message.isEmpty()
                ? getResources().getStringArray(R.array.reminder_messages)[type] : message);

        onSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off cancels the alarm; turning it on plans the next trigger
                // from the current time of day.
                ReminderScheduler.scheduleReminder(isChecked, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), RemindersActivity.this, type);
            }
        });
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final true opens the picker in 24-hour mode.
                new TimePickerDialog(RemindersActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        time.set(Calendar.MINUTE, minute);
                        timeView.setText(String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute));
                        // The new time is stored and the alarm re-planned even when the switch is
                        // off, in which case the alarm is cancelled again.
                        ReminderScheduler.scheduleReminder(onSwitch.isChecked(), hourOfDay, minute, RemindersActivity.this, type);
                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true).show();
            }
        });
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is prefilled with the shown text, which is the default message when
                // none is stored. The false argument does not allow empty input.
                new MaterialDialog.Builder(RemindersActivity.this)
                        .title(R.string.reminders_message)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                        .input(getString(R.string.reminders_message), messageView.getText(), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // Stores the text with the switch state; the alarm itself is not
                                // re-planned here.
                                PeriodDatabase.getInstance(RemindersActivity.this).updateReminder(type, 0, input.toString(), onSwitch.isChecked() ? 1 : 0);
                                messageView.setText(input);
                            }
                        }).show();
            }
        });
    }
}
