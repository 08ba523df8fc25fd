package com.jaldarel.periodcalendar.calendar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.calendar.compactcalendarview.CompactCalendarView;
import com.jaldarel.periodcalendar.calendar.compactcalendarview.events.Event;
import com.jaldarel.periodcalendar.data.PeriodDatabase;
import com.jaldarel.periodcalendar.data.PeriodUtils;
import com.jaldarel.periodcalendar.note_editor.NoteData;
import com.jaldarel.periodcalendar.reports.CycleList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This fragment displays user's period, fertile window, and health statistics information
 * on a monthly calendar.
 * Activities that implement the {@link DetailsListener} interface are asked to open
 * the details of the selected date.
 */
public class CalendarFragment extends Fragment
        implements View.OnClickListener, NoteIconAdapter.IconClickListener, CompactCalendarView.CalendarListener {

    private CompactCalendarView calendarView;
    private DetailsListener detailsListener;
    private RecyclerView notesRecyclerView;
    private NoteIconAdapter notesAdapter;
    private TextView selectedMonthView;
    private Button addDetailsButton;
    private Button editDateButton;
    private TextView weightView;
    private TextView temperatureView;
    private TextView sleepView;
    private TextView noteContentView;

    private Date selectedDate;
    private Date firstDayOfMonth;

    /**
     * Shared with notesAdapter. Keep the same instance for the fragment's lifetime.
     */
    private ArrayList<Integer> noteIds = new ArrayList<>();
    private NoteData dayRecord = new NoteData();

    // number of predicted cycles to display
    private int cycleCount = 6;

    /**
     * "LLLL" is the stand-alone month name in the default locale, followed by the four-digit year.
     * It is only used from UI callbacks.
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("LLLL yyyy");

    /**
     * Used to ask the parent activity to open the details of the selected date
     */
    public interface DetailsListener {
        void openDetails(long selectedDate);
    }

    /**
     * The arguments bundle is empty. onCreate checks for it but reads nothing.
     */
    public static CalendarFragment newInstance() {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows numeric entry dialog and saves entries into user database.
     */
    private void showNumericEntryDialog(int title, int icon, int editTextTitle, final int entryType) {
        // do not allow choosing future dates to record from
        if (selectedDate.getTime() > Calendar.getInstance().getTimeInMillis()) {
            // The check compares exact milliseconds against now, so a date on the current day
            // passes as long as its time is not later than the present moment.
            Toast.makeText(getActivity(), getString(R.string.fragment_calendar_in_future), Toast.LENGTH_SHORT).show();
        } else {
            new MaterialDialog.Builder(getActivity())
                    .title(title)
                    .iconRes(icon)
                    .limitIconToDefaultSize()
                    .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    .input(getString(editTextTitle), "", false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            try {
                                // Empty input saves nothing. Non-numeric input makes parseFloat
                                // throw, and the catch below tells the user nothing was saved.
                                if (input.toString().length() != 0) {
                                    // parse value inserted
                                    float value = Float.parseFloat(input.toString());
                                    // save parsed value for the given entry type
                                    PeriodDatabase.getInstance(getActivity())
                                            .savePeriodEntry(entryType, value, null, null, selectedDate);
                                    // update ui
                                    refreshDayDetails();
                                }
                            }
                            // in case the inserted text is not a valid number
                            catch (Exception e) {
                                Toast.makeText(getActivity(), getString(R.string.fragment_calendar_not_a_number), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
        }
    }

    /**
     * Adds events for the predicted upcoming cycles.
     *
     * @param cycleList The recorded cycles the prediction is based on
     */
    private void addPredictedCycleEvents(CycleList cycleList) {

        // Predictions are anchored on the start of the first cycle in the list.
        long lastStart = cycleList.getFirstStartMillis();
        int firstCycleLength = cycleList.getFirstCycleLength();

        List<Event> menstruationEvents = new ArrayList<>();
        List<Event> fertileWindowEvents = new ArrayList<>();
        // i runs from 1 to cycleCount inclusive, so cycleCount runs are added and offset 0 is
        // never used here.
        for (int i = 1; i <= cycleCount; i++) {
            // predict menstruation
            for (int j = 0; j < cycleList.getFirstFlowLength(); j++) {
                // Each predicted day is placed at lastStart + i * firstCycleLength days + j days.
                // With firstCycleLength 28, i = 2 and j = 3 this is lastStart + 59 days. The
                // first day of each run (j == 0) and its last day get the true flags.
                menstruationEvents.add(new Event(
                        getResources().getColor(R.color.circle_menstruation),
                        lastStart + i * firstCycleLength * PeriodUtils.DAY_MILLIS + j * PeriodUtils.DAY_MILLIS,
                        j == 0,
                        j == cycleList.getFirstFlowLength() - 1,
                        true,
                        false));
            }
            // predict fertile window and ovulation days
            for (int j = PeriodUtils.getFertileWindowStart(getActivity()); j <= PeriodUtils.getFertileWindowEnd(getActivity()); j++) {
                // The day equal to the luteal phase length gets the final flag set to true. All
                // other days in the window set it to false. Both use the same color.
                if (j != PeriodUtils.getLutealPhaseLength(getActivity())) {
                    fertileWindowEvents.add(new Event(
                            getResources().getColor(R.color.circle_fertil_window),
                            lastStart + i * firstCycleLength * PeriodUtils.DAY_MILLIS + j * PeriodUtils.DAY_MILLIS,
                            j == PeriodUtils.getFertileWindowStart(getActivity()),
                            j == PeriodUtils.getFertileWindowEnd(getActivity()),
                            true,
                            false));
                }
                // highlight ovulation day
                else {
                    fertileWindowEvents.add(new Event(
                            getResources().getColor(R.color.circle_fertil_window),
                            lastStart + i * firstCycleLength * PeriodUtils.DAY_MILLIS + j * PeriodUtils.DAY_MILLIS,
                            j == PeriodUtils.getFertileWindowStart(getActivity()),
                            j == PeriodUtils.getFertileWindowEnd(getActivity()),
                            true,
                            true));
                }
            }
        }
        // add predicted period events
        calendarView.addEvents(menstruationEvents);
        // add predicted fertile window events
        calendarView.addEvents(fertileWindowEvents);
    }

    /**
     * Opens a dialog which takes user input (note).
     *
     * @param title         Dialog title
     * @param icon          Dialog icon
     * @param editTextTitle Dialog input field title
     * @param entryType     Entry type that is associated with given dialog
     */
    private void showNoteDialog(int title, int icon, int editTextTitle, final int entryType) {
        // do not allow choosing future dates to record from
        if (selectedDate.getTime() > Calendar.getInstance().getTimeInMillis()) {
            Toast.makeText(getActivity(), getString(R.string.fragment_calendar_in_future), Toast.LENGTH_SHORT).show();
        } else {
            new MaterialDialog.Builder(getActivity())
                    .title(title)
                    .iconRes(icon)
                    .limitIconToDefaultSize()
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                    .input(getString(editTextTitle), "", false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            try {
                                // Only non-empty text is saved. The numeric value passed for a
                                // note is always 0.
                                if (input.toString().length() != 0) {
                                    // save user input
                                    PeriodDatabase.getInstance(getActivity())
                                            .savePeriodEntry(entryType, 0, null, input.toString(), selectedDate);
                                    // update ui
                                    refreshDayDetails();
                                }
                            }
                            // ignore failures while saving the note
                            catch (Exception ignored) {
                            }
                        }
                    }).show();
        }
    }

    /**
     * Uses the full current time, not midnight, which matters for the future-date checks.
     */
    private void initSelectedDate() {
        // calendar date is always initialized to the current date
        selectedDate = Calendar.getInstance().getTime();
    }

    /**
     * Refresh events in calendar to represent actual menstruation days and fertile window
     */
    private void refreshCalendarEvents() {

        // May return null when there is nothing recorded. That case is handled below.
        CycleList cycleList = PeriodDatabase.getInstance(getActivity()).getRecentCycles();

        List<Event> menstruationEvents = new ArrayList<>();
        List<Event> fertileWindowEvents = new ArrayList<>();
        // With no recorded cycles nothing is added, not even predictions, and the calendar keeps
        // whatever events it already holds.
        if (cycleList != null) {
            for (int i = 0; i < cycleList.getCount(); i++) {
                // highlight menstruation days
                for (int j = 0; j < cycleList.getCycle(i).getPeriodDays(); j++) {
                    menstruationEvents.add(new Event(
                            getResources().getColor(R.color.colorPrimary),
                            cycleList.getCycle(i).getStartMillis() + j * PeriodUtils.DAY_MILLIS,
                            j == 0,
                            j == cycleList.getCycle(i).getPeriodDays() - 1,
                            false,
                            false));
                }
                // highlight fertile window and ovulation day
                for (int k = PeriodUtils.getFertileWindowStart(getActivity()); k < PeriodUtils.getFertileWindowEnd(getActivity()); k++) {
                    if (k != PeriodUtils.getLutealPhaseLength(getActivity())) {
                        fertileWindowEvents.add(new Event(
                                getResources().getColor(R.color.circle_fertil_window),
                                cycleList.getCycle(i).getStartMillis() + k * PeriodUtils.DAY_MILLIS,
                                k == PeriodUtils.getFertileWindowStart(getActivity()),
                                k == PeriodUtils.getFertileWindowEnd(getActivity()) - 1,
                                false,
                                false));
                    }
                    // highlight ovulation day
                    else {
                        // This day is drawn in the ovulation color with both edge flags false, and
                        // its time is computed from the luteal phase length rather than from k.
                        fertileWindowEvents.add(new Event(
                                getResources().getColor(R.color.circle_ovulation),
                                cycleList.getCycle(i).getStartMillis() + PeriodUtils.getLutealPhaseLength(getActivity()) * PeriodUtils.DAY_MILLIS,
                                false,
                                false,
                                false,
                                true));
                    }
                }
            }
            // add period events
            calendarView.addEvents(menstruationEvents);
            // add fertile window events
            calendarView.addEvents(fertileWindowEvents);
            // add predicted cycle events
            addPredictedCycleEvents(cycleList);
        }
    }

    /**
     * Shows the date editor dialog for the displayed month.
     */
    private void showDatePicker() {
        // Any existing fragment tagged "dialog" is removed in the same transaction, so at most one
        // date editor is shown. Adding to the back stack lets Back dismiss it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // create and show the date editor dialog
        CalendarEditorDialog newFragment = CalendarEditorDialog.newInstance(firstDayOfMonth.getTime());
        newFragment.show(ft, "dialog");
    }

    /**
     * updates the day details views for the selected date
     */
    private void refreshDayDetails() {
        // noteIds is the same list instance the adapter was built with. It is cleared and refilled
        // in place, never reassigned, so notifyDataSetChanged below shows the new icons.
        noteIds.clear();
        dayRecord = PeriodDatabase.getInstance(getActivity()).getPeriodForDate(selectedDate);
        if (dayRecord != null) {
            // update weight ui view
            if (dayRecord.getWeight() != 0) {
                weightView.setText(String.format(getString(R.string.fragment_calendar_weight), dayRecord.getWeight()));
            } else {
                weightView.setText("");
            }
            // update temperature ui view
            if (dayRecord.getTemperature() != 0) {
                temperatureView.setText(String.format(getString(R.string.fragment_calendar_temperature), dayRecord.getTemperature()));
            } else {
                temperatureView.setText("");
            }
            // update sleep ui view
            if (dayRecord.getSleep() != 0) {
                sleepView.setText(String.format(getString(R.string.fragment_calendar_sleep), dayRecord.getSleep()));
            } else {
                sleepView.setText("");
            }
            // update note ui view
            noteContentView.setText(dayRecord.getNote());
            // display symptom icons
            for (int i = 0; i < dayRecord.getSymptoms().size(); i++) {
                noteIds.add(PeriodUtils.getSymptomDrawable(dayRecord.getSymptoms().get(i)));
            }
            // display discharge icons
            for (int i = 0; i < dayRecord.getDischarge().size(); i++) {
                noteIds.add(PeriodUtils.getSymptomDrawable(dayRecord.getDischarge().get(i)));
            }
            // display mood icons
            for (int i = 0; i < dayRecord.getMood().size(); i++) {
                noteIds.add(PeriodUtils.getSymptomDrawable(dayRecord.getMood().get(i)));
            }
            // display intimacy icons
            for (int i = 0; i < dayRecord.getIntimacy().size(); i++) {
                noteIds.add(PeriodUtils.getSymptomDrawable(dayRecord.getIntimacy().get(i)));
            }
            // toggle the presence of the add details button in case no symptom/mood .. is recorded
            if (noteIds.size() == 0) {
                addDetailsButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                addDetailsButton.setVisibility(View.INVISIBLE);
            }
        } else {
            addDetailsButton.setVisibility(View.VISIBLE);
            weightView.setText("");
            temperatureView.setText("");
            sleepView.setText("");
            noteContentView.setText("");
        }
        // Runs on both branches so stale icons from the previously selected date are removed.
        notesAdapter.notifyDataSetChanged();
    }

    /**
     * Calendar callback. It is called when a date is selected.
     *
     * @param dateClicked Date on which a click has been made
     */
    @Override
    public void onDateSelected(Date dateClicked) {
        selectedDate = dateClicked;
        refreshDayDetails();
    }

    /**
     * Called when a note icon or the add details button is pressed.
     * Asks the listener to open the details of the selected date.
     */
    @Override
    public void onIconClick() {
        // Without a listener the click does nothing, not even the future-date message.
        if (detailsListener != null) {
            if (selectedDate.getTime() > Calendar.getInstance().getTimeInMillis()) {
                Toast.makeText(getActivity(), getString(R.string.fragment_calendar_in_future), Toast.LENGTH_SHORT).show();
            } else {
                detailsListener.openDetails(selectedDate.getTime());
            }
        }
    }

    /**
     * Calendar callback. It is called when user scrolls monthly view.
     *
     * @param date The date which contains the month which has been scrolled to.
     */
    @Override
    public void onMonthScrolled(Date date) {
        // The label and firstDayOfMonth come from the calendar view, not from the date argument.
        selectedMonthView.setText(monthFormat.format(calendarView.getFirstDayOfCurrentMonth()));
        firstDayOfMonth = calendarView.getFirstDayOfCurrentMonth();
    }

    /**
     * Reloads calendar events based on user's cycle data.
     */
    public void reloadCalendar() {
        // refreshCalendarEvents only adds events, so the old ones must be removed first or every
        // reload would draw each day twice.
        calendarView.removeAllEvents();
        refreshCalendarEvents();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement DetailsListener is accepted. Detail requests are then
        // ignored.
        if (context instanceof DetailsListener) {
            detailsListener = (DetailsListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_previous_month: {
                // Only the label is updated here. firstDayOfMonth is updated in onMonthScrolled.
                calendarView.showPreviousMonth();
                selectedMonthView.setText(monthFormat.format(calendarView.getFirstDayOfCurrentMonth()));
                break;
            }
            case R.id.button_next_month: {
                calendarView.showNextMonth();
                selectedMonthView.setText(monthFormat.format(calendarView.getFirstDayOfCurrentMonth()));
                break;
            }
            case R.id.button_add_details: {
                onIconClick();
                break;
            }
            case R.id.button_edit_date: {
                showDatePicker();
                break;
            }
            case R.id.card_view_add_note: {
                // The last argument is the entry type passed unchanged to savePeriodEntry.
                showNoteDialog(R.string.fragment_calendar_enter_note, R.drawable.report_note, R.string.fragment_calendar_note, 5);
                break;
            }
            case R.id.button_add_weight: {
                // Weight, temperature and sleep share one numeric dialog and differ only in
                // resources and entry type.
                showNumericEntryDialog(R.string.fragment_calendar_enter_weight, R.drawable.reports_weight, R.string.report_weight, 2);
                break;
            }
            case R.id.button_add_temperature: {
                showNumericEntryDialog(R.string.fragment_calendar_enter_temperature, R.drawable.reports_temperature, R.string.report_temperature, 3);
                break;
            }
            case R.id.button_add_sleep: {
                showNumericEntryDialog(R.string.fragment_calendar_enter_sleep, R.drawable.reports_sleep, R.string.report_sleep, 4);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
        // Set in onCreate, so the selected date survives view re-creation while the fragment
        // instance lives. A new instance starts at the current moment.
        initSelectedDate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_calendar, container, false);

        calendarView = (CompactCalendarView) view.findViewById(R.id.compact_calendar_view);
        calendarView.setUseThreeLetterAbbreviation(true);
        calendarView.setCurrentSelectedDayBackgroundColor(getResources().getColor(R.color.note_mood));
        calendarView.setCurrentDayBackgroundColor(getResources().getColor(R.color.note_mood));
        calendarView.setEventIndicatorStyle(CompactCalendarView.FILL_LARGE_INDICATOR);
        calendarView.setListener(this);

        // The listener is set before events are loaded, and firstDayOfMonth is read from the
        // calendar once it is configured.
        refreshCalendarEvents();

        firstDayOfMonth = calendarView.getFirstDayOfCurrentMonth();

        notesRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_calendar_notes);
        // initialize and populate views
        Button weightButton = (Button) view.findViewById(R.id.button_add_weight);
        Button temperatureButton = (Button) view.findViewById(R.id.button_add_temperature);
        Button sleepButton = (Button) view.findViewById(R.id.button_add_sleep);
        weightButton.setOnClickListener(this);
        temperatureButton.setOnClickListener(this);
        sleepButton.setOnClickListener(this);
        view.findViewById(R.id.button_previous_month).setOnClickListener(this);
        view.findViewById(R.id.button_next_month).setOnClickListener(this);
        view.findViewById(R.id.card_view_add_note).setOnClickListener(this);

        addDetailsButton = (Button) view.findViewById(R.id.button_add_details);
        addDetailsButton.setOnClickListener(this);
        editDateButton = (Button) view.findViewById(R.id.button_edit_date);
        editDateButton.setOnClickListener(this);

        selectedMonthView = (TextView) view.findViewById(R.id.text_view_selected_month);
        selectedMonthView.setText(monthFormat.format(calendarView.getFirstDayOfCurrentMonth()));

        weightView = (TextView) view.findViewById(R.id.text_view_weight);
        temperatureView = (TextView) view.findViewById(R.id.text_view_temperature);
        sleepView = (TextView) view.findViewById(R.id.text_view_sleep);
        noteContentView = (TextView) view.findViewById(R.id.text_view_note_content);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        notesRecyclerView.setLayoutManager(layoutManager);
        // The adapter must exist before refreshDayDetails runs, because that method notifies it.
        notesAdapter = new NoteIconAdapter(noteIds);
        notesAdapter.setIconClickListener(this);
        notesRecyclerView.setAdapter(notesAdapter);

        // Views and adapter are all assigned above. refreshDayDetails writes to every one of them.
        refreshDayDetails();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference so the fragment does not keep the detached activity.
        detailsListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the day after returning from another screen, such as the details editor, so
        // edits made there appear.
        refreshDayDetails();
    }
}
