/*
 * Lets the user edit the period cycles of the month that holds a given time, then writes the edits
 * to PeriodDatabase. newInstance stores that time as the "date" argument, and onCreate reads it.
 * onCreateView then builds the views, loads the month's cycles and all stored cycles, and draws
 * each flow day as an event. Date taps only record selectedDate; the start and end buttons then
 * add a cycle or move an existing cycle's start or end, keeping the all-cycles list and a queue of
 * adjusted neighbouring cycles in step. Edits stay in memory until Done saves them and refreshes
 * the host activity; Cancel drops them.
 */
package com.jaldarel.periodcalendar.calendar;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldarel.periodcalendar.MainActivity;
import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.calendar.compactcalendarview.CompactCalendarView;
import com.jaldarel.periodcalendar.calendar.compactcalendarview.events.Event;
import com.jaldarel.periodcalendar.data.PeriodDatabase;
import com.jaldarel.periodcalendar.data.PeriodUtils;
import com.jaldarel.periodcalendar.reminders.ReminderScheduler;
import com.jaldarel.periodcalendar.reports.Cycle;
import com.jaldarel.periodcalendar.reports.CycleComparator;
import com.jaldarel.periodcalendar.reports.CycleList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CalendarEditorDialog extends DialogFragment implements View.OnClickListener, CompactCalendarView.CalendarListener {
    /**
     * The day the start and end buttons act on; set to the argument time in loadData and replaced
     * on each date tap.
     */
    private Date selectedDate;
    /**
     * Compared with selectedDate so that days later than now are refused; reset when the views are
     * built.
     */
    private Date today;
    private CompactCalendarView calendarView;
    /**
     * The edited month's cycles, changed in place by the edit methods and drawn by refreshEvents.
     */
    private CycleList cycles;
    /**
     * Every stored cycle, kept in step with edits so the prediction methods can find a cycle's
     * neighbours by position.
     */
    private CycleList periods;
    /**
     * Adjusted neighbouring cycles, written after the month's cycles on save.
     */
    private CycleList predictions;
    /**
     * The month's cycles as loaded; saveChanges uses their starts to find each stored record,
     * while cycles holds the edited values.
     */
    private CycleList savedCycles;
    private long selectedTime;
    /**
     * Usual flow length in days; the gap check treats a day more than twice this far from a cycle
     * as a new cycle.
     */
    private int flowDays;
    /**
     * Set by every edit; while false, Done writes nothing.
     */
    private boolean changed;
    private TextView monthLabel;

    public CalendarEditorDialog() {
        // Empty until loadData replaces it with the month's cycles.
        cycles = new CycleList();
        selectedDate = new Date();
        today = new Date();
    }

    /**
     * Standalone month name and year for the header label, which initViews upper-cases.
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("LLLL yyyy");
    /**
     * Finds the entry in periods whose start matches the cycle at index, and queues a prediction
     * from that start to the start of the entry before it. Example: entry j-1 starting 28 days
     * after entry j gives an interval and a length of 28. Entry 0 has no entry before it, so it
     * keeps the cycle length from the user's settings. A negative index does nothing.
     */
    private void addPredictions(int index) {
        if (index >= 0) {
            int interval = PeriodUtils.getCycleLength(getActivity());
            for (int j = 0; j < periods.getCount(); j++) {
                if (periods.getCycle(j).getStartMillis() == cycles.getCycle(index).getStartMillis()) {
                    if (j != 0) {
                        interval = (int) ((periods.getCycle(j - 1).getStartMillis() - periods.getCycle(j).getStartMillis()) / PeriodUtils.DAY_MILLIS);
                    }
                    predictions.addCycle(new Cycle(periods.getCycle(j).getStartMillis(), periods.getCycle(j).getStartMillis() + (interval * PeriodUtils.DAY_MILLIS), periods.getCycle(j).getMidMillis(), periods.getCycle(j).getFlowLength(), interval));
                }
            }
        }
    }

    /**
     * Finds the entry in periods whose start matches the cycle at index and, when an entry j+1
     * follows, queues a prediction for it with a recomputed length. The match uses the cycle's
     * current start, so shiftStartDate must call this before it moves the start.
     */
    private void addNextPredictions(int index,boolean add) {
        if (index >= 0) {
            for (int j = 0; j < periods.getCount(); j++) {
                if (periods.getCycle(j).getStartMillis() == cycles.getCycle(index).getStartMillis() && periods.getCount() > j+1) {
                    int diff;
                    // When adding, the next entry's value is the days from its start to the edited
                    // cycle's start. Otherwise its cycle length is reduced by how many days the
                    // start moved earlier.
                    if (add)
                        diff = (int) ((cycles.getCycle(index).getStartMillis() - periods.getCycle(j+1).getStartMillis()) / PeriodUtils.DAY_MILLIS);
                    else
                        diff = (int) (periods.getCycle(j+1).getCycleLength() - ((cycles.getCycle(index).getStartMillis() - selectedDate.getTime()) / PeriodUtils.DAY_MILLIS));
                    // Example without add: a following length of 28 and a start moved 3 days
                    // earlier give 25, and the prediction ends 25 days after entry j+1's start.
                    predictions.addCycle(new Cycle(periods.getCycle(j+1).getStartMillis(), periods.getCycle(j+1).getStartMillis() + (diff * PeriodUtils.DAY_MILLIS), periods.getCycle(j+1).getMidMillis(), periods.getCycle(j+1).getFlowLength(), diff));
                    // periods follows the edit, so a later move of the same start finds its entry and
                    // counts from the length already adjusted here.
                    periods.getCycle(j+1).setCycleLength(diff);
                    periods.getCycles().set(j, cycles.getCycle(index));
                }
            }
        }
    }

    /**
     * Must run before refreshEvents, which draws on calendarView.
     */
    private void initViews(View root) {
        calendarView = (CompactCalendarView) root.findViewById(R.id.compact_calendar_view_edit);
        calendarView.setUseThreeLetterAbbreviation(true);
        calendarView.setCurrentDayBackgroundColor(getResources().getColor(R.color.note_mood));
        calendarView.setCurrentSelectedDayBackgroundColor(getResources().getColor(R.color.note_mood));
        calendarView.setEventIndicatorStyle(CompactCalendarView.FILL_LARGE_INDICATOR);
        calendarView.shouldScrollMonth(false);
        today = Calendar.getInstance().getTime();
        // Opens on the month of the argument time, the same month that loadData loads.
        calendarView.setCurrentDate(new Date(selectedTime));
        calendarView.setListener(this);
        monthLabel = (TextView) root.findViewById(R.id.text_view_calendar_edit_month);
        monthLabel.setText(monthFormat.format(calendarView.getFirstDayOfCurrentMonth()).toUpperCase());
        root.findViewById(R.id.button_dialog_calendar_done).setOnClickListener(this);
        root.findViewById(R.id.button_dialog_calendar_cancel).setOnClickListener(this);
        root.findViewById(R.id.button_set_start_flow_date).setOnClickListener(this);
        root.findViewById(R.id.button_set_end_flow_date).setOnClickListener(this);
    }

    /**
     * Moves the start of the cycle at index to selectedDate. The flow becomes the whole days from
     * selectedDate to the cycle's mid time (which adjustEndDate sets to start plus flow days) plus
     * shiftDays, and 0 is raised to 1. The cycle length grows by the days the start moved earlier.
     * Example: start moved from day 10 to day 7, mid at day 15 and shiftDays 0 give a flow of 8
     * and a cycle length 3 days longer.
     */
    private void shiftStartDate(int index, int shiftDays) {
        // Must come first: it finds the cycle in periods by its old start and reads that start to
        // shorten the next cycle.
        addNextPredictions(index,false);
        int diff = Math.round((cycles.getCycle(index).getMidMillis() - selectedDate.getTime()) / PeriodUtils.DAY_MILLIS) + shiftDays;
        if (diff == 0) {
            diff = 1;
        }
        // Reads the old start, so it has to come before setStartMillis. Moving the start later
        // gives a negative count and shortens the cycle.
        cycles.getCycle(index).setCycleLength(cycles.getCycle(index).getCycleLength() + (int)((cycles.getCycle(index).getStartMillis() - selectedDate.getTime()) / PeriodUtils.DAY_MILLIS));
        cycles.getCycle(index).setStartMillis(selectedDate.getTime());
        cycles.getCycle(index).setFlowLength(diff);
        changed = true;
        refreshEvents();
    }

    /**
     * Ends the flow of the cycle at index on selectedDate. The flow is the rounded days from the
     * start plus shiftDays, with 0 raised to 1, and mid moves to start plus that many days.
     * Example: start on day 3, selected day 7 and shiftDays 1 give a flow of 5, so day 7 is the
     * last marked day.
     */
    private void adjustEndDate(int index, int shiftDays) {
        int diff = Math.round((float) (selectedDate.getTime() - cycles.getCycle(index).getStartMillis()) / PeriodUtils.DAY_MILLIS) + shiftDays;
        if (diff == 0) {
            diff = 1;
        }
        cycles.getCycle(index).setFlowLength(diff);
        cycles.getCycle(index).setMidMillis(cycles.getCycle(index).getStartMillis() + (diff * PeriodUtils.DAY_MILLIS));
        changed = true;
        refreshEvents();
    }

    /**
     * Redraws from scratch, so removed or shortened flow days disappear.
     */
    private void refreshEvents() {
        calendarView.removeAllEvents();
        List<Event> events = new ArrayList<>();
        for (int i = 0; i < cycles.getCount(); i++) {
            // Marks one day per unit of flow length, flagging the first and last days. A length
            // of 0 marks nothing.
            for (int j = 0; j < cycles.getCycle(i).getFlowLength(); j++) {
                Event e = new Event(getResources().getColor(R.color.colorPrimary), cycles.getCycle(i).getStartMillis() + (j * PeriodUtils.DAY_MILLIS), j == 0, j == cycles.getCycle(i).getFlowLength() - 1, false, false);
                events.add(e);
            }
        }
        calendarView.addEvents(events);
    }

    /**
     * Adds a cycle starting on selectedDate, draws it, inserts it into periods and re-sorts
     * periods. Sorting must come before both prediction calls, because they find neighbours by
     * position in periods. Both calls take the last entry of cycles as the new cycle.
     */
    private void addNewCycle() {
        cycles.addCycleFromDate(selectedDate.getTime(), getActivity());
        changed = true;
        refreshEvents();
        periods.addCycle(cycles.getCycle(cycles.getCount() - 1));
        Collections.sort(periods.getCycles(), new CycleComparator());
        addNextPredictions(cycles.getCount() - 1,true);
        addPredictions(cycles.getCount() - 1);
    }

    /**
     * Only true with one or two cycles, when the selected date is more than flowDays * 2 whole
     * days away from them. Example: flowDays 5 needs more than 10 days.
     */
    private boolean isGapTooLarge() {
        if (cycles.getCount() <= 2) {
            boolean show = false;

            if (cycles.getCount() == 1) { //1 cycle
                show = false;
                // Truncating division counts whole days only, so 10.9 days counts as 10.
                if ((cycles.getCycle(0).getStartMillis() - selectedDate.getTime()) / PeriodUtils.DAY_MILLIS > flowDays * 2) {
                    show = true;
                }
                if ((selectedDate.getTime() - cycles.getCycle(0).getStartMillis()) / PeriodUtils.DAY_MILLIS > flowDays * 2) {
                    show = true;
                }
            }
            // With two cycles a day counts in three cases: far before the first cycle's start, far
            // after the second cycle's start, or, between the two, far from both.
            if (cycles.getCount() == 2) {
                if ((cycles.getCycle(0).getStartMillis() - selectedDate.getTime()) / PeriodUtils.DAY_MILLIS > flowDays * 2) {
                    show = true;
                }
                if ((cycles.getCycle(1).getStartMillis() - selectedDate.getTime()) / PeriodUtils.DAY_MILLIS > flowDays * 2 && (selectedDate.getTime() - cycles.getCycle(0).getStartMillis()) / PeriodUtils.DAY_MILLIS > flowDays * 2) {
                    show = true;
                }
                if ((selectedDate.getTime() - cycles.getCycle(1).getStartMillis()) / PeriodUtils.DAY_MILLIS > flowDays * 2) {
                    show = true;
                }
            }
            return show;
        }
        return false;
    }

    /**
     * Each edited cycle i is stored under the start the i-th loaded cycle had, so a moved start
     * updates that cycle's record. Cycles past the loaded count are stored under their own start.
     * Reminders are rescheduled whenever a new cycle is saved or the stored last cycle is edited.
     * After that every queued prediction is written. The index pairing relies on cycles keeping
     * the loaded cycles in their loaded order.
     */
    private void saveChanges() {
        int i;
        if (changed) {
            // Read before any write, so it names the last cycle as stored before this save.
            long lastStart = PeriodDatabase.getInstance(getActivity()).getLastCycle().getStartMillis();
            for (i = 0; i < cycles.getCount(); i++) {
                if (i < savedCycles.getCount()) { //save existing
                    PeriodDatabase.getInstance(getActivity()).saveCycle(savedCycles.getCycle(i).getStartMillis(), cycles.getCycle(i).getStartMillis(), cycles.getCycle(i).getCycleLength(), cycles.getCycle(i).getFlowLength());
                    if (lastStart == savedCycles.getCycle(i).getStartMillis()) {
                        ReminderScheduler.scheduleAllReminders(getActivity());
                    }
                } else {
                    PeriodDatabase.getInstance(getActivity()).saveCycle(cycles.getCycle(i).getStartMillis(), cycles.getCycle(i).getStartMillis(), cycles.getCycle(i).getCycleLength(), cycles.getCycle(i).getFlowLength()); //save new
                    ReminderScheduler.scheduleAllReminders(getActivity());
                }
            }
            for (i = 0; i < predictions.getCount(); i++) { //save predictions
                PeriodDatabase.getInstance(getActivity()).saveCycle(predictions.getCycle(i).getStartMillis(), predictions.getCycle(i).getStartMillis(), predictions.getCycle(i).getCycleLength(), predictions.getCycle(i).getFlowLength());
            }
        }
    }

    /**
     * Supplies the "date" argument that onCreate reads; getArguments() returns null for an
     * instance made without it.
     */
    public static CalendarEditorDialog newInstance(long time) {
        CalendarEditorDialog dialog = new CalendarEditorDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("date", time);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onDateSelected(Date date) {
        // Only records the tapped day; the buttons decide what it means.
        selectedDate = date;
        isGapTooLarge();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_set_start_flow_date:
                if (selectedDate.getTime() > today.getTime()) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.fragment_calendar_in_future), Toast.LENGTH_SHORT).show();
                } else if (cycles.getCount() == 0 || isGapTooLarge()) {
                    addNewCycle();
                } else if (cycles.getCount() == 2) {
                    // A day past the end of the first cycle's flow moves the second cycle's start.
                    // Otherwise the first cycle's start moves, counting one extra flow day.
                    if (selectedDate.getTime() > cycles.getCycle(0).getStartMillis() + (cycles.getCycle(0).getFlowLength() * PeriodUtils.DAY_MILLIS)) {
                        shiftStartDate(1, 0);
                    } else {
                        shiftStartDate(0, 1); //shift start day
                    }
                } else if (selectedDate.getTime() > cycles.getCycle(0).getMidMillis()) {
                    // A day after the single cycle's flow end that is too near to count as a new
                    // cycle prompts for an end date instead.
                    Toast.makeText(getActivity(), getActivity().getString(R.string.fragment_calendar_enter_end_date), Toast.LENGTH_SHORT).show();
                } else {
                    shiftStartDate(0, 0);
                }
                break;
            case R.id.button_set_end_flow_date:
                if (selectedDate.getTime() > today.getTime()) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.fragment_calendar_in_future), Toast.LENGTH_SHORT).show();
                    break;
                } else if (cycles.getCount() == 0) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.fragment_calendar_enter_start_date), Toast.LENGTH_SHORT).show();
                    break;
                } else if (cycles.getCount() == 2) {
                    // With two cycles, days before the second cycle's start end the first cycle's
                    // flow, and later days end the second's.
                    if (selectedDate.getTime() < cycles.getCycle(1).getStartMillis()) {
                        adjustEndDate(0, 1);
                        break;
                    } else {
                        adjustEndDate(1, 1);
                        break;
                    }
                } else if (selectedDate.getTime() < cycles.getCycle(0).getStartMillis()) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.fragment_calendar_enter_start_date), Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    adjustEndDate(0, 1);
                    break;
                }
            // Every end-date branch above breaks, so only this button reaches here. Edits live
            // only in memory, so dismissing discards them.
            case R.id.button_dialog_calendar_cancel:
                dismiss();
                return;
            case R.id.button_dialog_calendar_done:
                // Saves before refreshFragments so the host redraws from the stored data; the cast
                // requires the host to be MainActivity.
                saveChanges();
                ((MainActivity) getActivity()).refreshFragments();
                dismiss();
                return;
        }
    }

    @Override
    public void onMonthScrolled(Date firstDayOfNewMonth) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the argument set by newInstance.
        selectedTime = getArguments().getLong("date");
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_calendar_editor, container, false);
        initViews(root);
        // Fills cycles before refreshEvents draws them.
        loadData();
        refreshEvents();
        return root;
    }

    /**
     * Reads the month's cycles in two separate calls, one kept as loaded and one to edit. It also
     * starts an empty prediction queue.
     */
    private void loadData() {
        flowDays = PeriodUtils.getFlowTime(getActivity());
        savedCycles = PeriodDatabase.getInstance(getActivity()).getCyclesInMonth(selectedTime);
        cycles = PeriodDatabase.getInstance(getActivity()).getCyclesInMonth(selectedTime);
        periods = PeriodDatabase.getInstance(getActivity()).getAllCycles();
        predictions = new CycleList();
        // Starts with the argument day selected, so the buttons work before any tap.
        selectedDate.setTime(selectedTime);
    }
}
