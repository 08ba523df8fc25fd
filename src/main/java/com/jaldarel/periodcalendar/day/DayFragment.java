/*
 * Shows the state of the current cycle, built from the last stored cycle: a ring chart with day
 * numbers around it, a Monday-to-Sunday strip with period and fertile days coloured, an arrow
 * turned to today's position, a text for the current phase, and a horizontal list of today's
 * notes. loadData fills the data fields that updateCalendar and drawChart read, and bindViews must
 * have bound the views before either of them runs. refresh() runs the same steps again after
 * clearing the chart. Tapping a note comes back through onReportSelected, which opens a number
 * dialog that saves the value and rebuilds the notes list. The host activity must implement
 * OnAddDayListener.
 */
package com.jaldarel.periodcalendar.day;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.calendar.CalendarEditorDialog;
import com.jaldarel.periodcalendar.data.PeriodDatabase;
import com.jaldarel.periodcalendar.data.PeriodUtils;
import com.jaldarel.periodcalendar.note_editor.NoteData;
import com.jaldarel.periodcalendar.reports.Cycle;

import io.github.francoiscampbell.circlelayout.CircleLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DayFragment extends Fragment implements View.OnClickListener, DayNotesAdapter.OnReportSelectedListener {

    /**
     * Set in onAttach and cleared in onDetach; every call through it checks for null first.
     */
    private OnAddDayListener listener;
    
    // UI
    private TextView circleDescriptionView;
    private TextView circleTitleView;
    private TextView circleDaysView;
    CircleLayout circleLayout;
    private DecoView decoView;
    private View arrowView;
    /**
     * Degrees subtracted from the arrow's rotation in updateCalendar, so day 0 points at -45
     * degrees.
     */
    private final int arrowOffset = 45;
    private RecyclerView recyclerView;
    private DayNotesAdapter adapter;
    /**
     * Parallel to icons: entry i is the number shown under icon i, or 0 for an icon with no
     * number; both lists are handed to the adapter itself, not copied.
     */
    private ArrayList<Float> values = new ArrayList<Float>();
    private ArrayList<Integer> icons = new ArrayList<Integer>();
    /**
     * Filled by bindViews in Monday-to-Sunday order; updateCalendar reads indexes 0 to 6 of both
     * lists.
     */
    private ArrayList<TextView> weekdayViews = new ArrayList<TextView>();
    private ArrayList<TextView> dayViews = new ArrayList<TextView>();
    private Button editPeriodButton;
    
    // Data
    private long periodStartMillis;
    /**
     * These stay 0 until loadData finds a stored cycle, and keep their last values if a later load
     * finds none.
     */
    private int cycleLength;
    private int periodLength;
    private int ovulationDay;
    private long todayMillis;

	private NoteData dayReport = new NoteData();
    private final int firstIndex = 0;
    private final int secondIndex = 1;
    

    public DayFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DayFragment.
     */
    public static DayFragment newInstance() {
        // The Bundle is empty; this fragment reads no arguments.
        DayFragment fragment = new DayFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * DIALOGS
     */
    private void showValueDialog(int title, int icon, int field, final int type) {
		// The type code is passed to savePeriodEntry as the entry type, and the entry is saved
		// against the current time, not against a chosen day.
		new MaterialDialog.Builder(getActivity())
		.title(title)
		.iconRes(icon)
		.limitIconToDefaultSize()
		.inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
		.input(getString(field), "", false, new MaterialDialog.InputCallback() {
			@Override
			public void onInput(MaterialDialog dialog, CharSequence input) {
				try {
					// only non-empty input is parsed and saved
					if (input.toString().length() != 0) {
						// Input such as "." or "1,5" throws here, and the catch below says so; nothing
						// is saved.
						float value = Float.parseFloat(input.toString());
						// Only the value is given; the other two fields are saved as null.
						PeriodDatabase.getInstance(getActivity()).savePeriodEntry(type, value, null, null, Calendar.getInstance().getTime());
						refreshNotes();
					}
				} catch (Exception e){
					// Any exception from saving also lands here, so it shows the same "not a
					// number" message.
					Toast.makeText(getActivity(), getString(R.string.fragment_calendar_not_a_number), Toast.LENGTH_SHORT).show();
				}
			}
		}).show();
	}

    /**
     * BUILD THE UI
     */
    private void bindViews(View view) {
    	// Every later step (updateCalendar, drawChart, refresh) dereferences these fields, so this
    	// must run first.
    	circleTitleView = (TextView) view.findViewById(R.id.text_view_cyrcle_title);
    	circleDaysView = (TextView) view.findViewById(R.id.text_view_cyrcle_days);
    	circleDescriptionView = (TextView) view.findViewById(R.id.text_view_cyrcle_description);
    	recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_day_notes);
    	decoView = (DecoView) view.findViewById(R.id.deco_view);
    	circleLayout = (CircleLayout) view.findViewById(R.id.circle_layout);
    	arrowView = view.findViewById(R.id.circle_with_arrow);
    	
    	// Clearing first keeps repeated binding from adding views past index 6, where
    	// updateCalendar would never reach them.
    	weekdayViews.clear();
    	
    	weekdayViews.add((TextView)view.findViewById(R.id.text_view_monday));
    	weekdayViews.add((TextView)view.findViewById(R.id.text_view_tuesday));
    	weekdayViews.add((TextView)view.findViewById(R.id.text_view_wednesday));
    	weekdayViews.add((TextView)view.findViewById(R.id.text_view_thursday));
    	weekdayViews.add((TextView)view.findViewById(R.id.text_view_friday));
    	weekdayViews.add((TextView)view.findViewById(R.id.text_view_saturday));
    	weekdayViews.add((TextView)view.findViewById(R.id.text_view_sunday));
    	
    	dayViews.clear();
    	dayViews.add((TextView)view.findViewById(R.id.text_view_day_1));
    	dayViews.add((TextView)view.findViewById(R.id.text_view_day_2));
    	dayViews.add((TextView)view.findViewById(R.id.text_view_day_3));
    	dayViews.add((TextView)view.findViewById(R.id.text_view_day_4));
    	dayViews.add((TextView)view.findViewById(R.id.text_view_day_5));
    	dayViews.add((TextView)view.findViewById(R.id.text_view_day_6));
    	dayViews.add((TextView)view.findViewById(R.id.text_view_day_7));
    	
    	editPeriodButton = (Button) view.findViewById(R.id.buttton_day_edit_period);
    	// The click is handled in onClick, which opens the calendar editor.
    	editPeriodButton.setOnClickListener(this);
    	
    	
    	// listener for the add-day fab
    	view.findViewById(R.id.fab_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	if (listener != null) {
		    		// Asks the host to add an entry for the current moment.
		    		listener.onAddDay(Calendar.getInstance().getTimeInMillis());
		    	}
			}
		});
    	
    	// set up the horizontal notes list
    	LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The layout manager must already be set when the adapter is attached here.
        refreshNotes();
    }
    
	/**
	 * Adds five series over the range 1 to cycleLength, each later one drawn over the earlier
	 * ones: a full border ring, the fertile colour up to the window end, the border colour again
	 * up to the window start (so the fertile colour shows only between start and end), the
	 * ovulation point, and the period arc. Then it places one label per day around circleLayout.
	 * refresh() clears both before calling this again.
	 */
	private void drawChart() {
        // The full ring starts hidden; the show event below brings the chart in over 300 ms.
        decoView.addSeries(new SeriesItem.Builder(getResources().getColor(R.color.app_theme_border_color))
                .setRange(1f, cycleLength, cycleLength)
                .setInitialVisibility(false)
                .setLineWidth(40f)
                .build());

        decoView.addSeries(new SeriesItem.Builder(getResources().getColor(R.color.circle_fertil_window))
                .setRange(1f, cycleLength, PeriodUtils.getFertileWindowEnd(getActivity()))
                .setLineWidth(40f)
                .build());
        
        decoView.addSeries(new SeriesItem.Builder(getResources().getColor(R.color.app_theme_border_color))
                .setRange(1f, cycleLength, PeriodUtils.getFertileWindowStart(getActivity()))
                .setLineWidth(40f)
                .build());

        // Drawn as a single point rather than an arc.
        decoView.addSeries(new SeriesItem.Builder(getResources().getColor(R.color.circle_ovulation))
                .setRange(1f, cycleLength, ovulationDay + 0.54f)
                .setDrawAsPoint(true)
                .setLineWidth(40f)
                .build());
        
        decoView
                .addSeries(new SeriesItem.Builder(getResources().getColor(R.color.colorPrimary))
                        .setRange(1f, cycleLength, periodLength)
                        .setLineWidth(40f)
                        .build());
        
        decoView.addEvent(new DecoEvent
                .Builder(DecoEvent.EventType.EVENT_SHOW, true)
                .setDelay(0L)
                .setDuration(300L)
                .build());
        
        // For example, with a period of 5, fertile window 10 to 16 and a cycle of 28: labels 1-5
        // and 11-16 are white, 6-10 and 17-27 are transparent, and 28 gets the circle text colour,
        // because the last check overrides the earlier ones.
        for (int i = 1; i <= cycleLength; i++) {
            TextView tv = new TextView(getActivity());
            tv.setText(Integer.toString(i));
            tv.setTextColor(getResources().getColor(R.color.white));
            if (i > periodLength && i <= PeriodUtils.getFertileWindowStart(getActivity())) {
            	tv.setTextColor(android.graphics.Color.TRANSPARENT);
            }
            if (i > PeriodUtils.getFertileWindowEnd(getActivity())) {
            	tv.setTextColor(android.graphics.Color.TRANSPARENT);
            }
            if (i == cycleLength) {
            	tv.setTextColor(getResources().getColor(R.color.circle_text));
            }
            circleLayout.addView(tv);
            
            AlphaAnimation fadeAnim = new AlphaAnimation(0, 1);
            fadeAnim.setDuration(500);
            fadeAnim.setStartOffset(200);
            circleLayout.startAnimation(fadeAnim);
        }
	}
	
	/**
	 * ovulationDay and todayMillis are refreshed on every call, even when no cycle is stored.
	 */
	private void loadData() {
		// load the period data from the DB
        Cycle cycle = PeriodDatabase.getInstance(getActivity()).getLastCycle();
        if (cycle != null) {
        	periodStartMillis = cycle.getStartMillis();
            periodLength = cycle.getFlowLength();
            cycleLength = cycle.getCycleLength();
        }
        
        ovulationDay = PeriodUtils.getOvulationDay(getActivity());

        todayMillis = Calendar.getInstance().getTimeInMillis();
	}

    /**
     * MAKE THE UI LOOK PRETTY
     */
	@SuppressLint("SimpleDateFormat")
	private void updateCalendar() {
		// Two-digit day of the month, shown in the weekday views.
		SimpleDateFormat df = new SimpleDateFormat("dd");
		
		// start the week row at the first day of the week
        Calendar currentCalendar = Calendar.getInstance(Locale.GERMANY);
        // The week starts on Monday in the German locale, so this moves to the Monday of the
        // current week, matching the Monday-to-Sunday view order; the time of day is kept.
        currentCalendar.set(Calendar.DAY_OF_WEEK, currentCalendar.getFirstDayOfWeek());

        // Week days
        for (int i = 0; i < 7; i++) {
        	// a refresh starts each day plain, without the colour or number of an earlier cycle
        	weekdayViews.get(i).setTextColor(getResources().getColor(R.color.circle_text));
        	dayViews.get(i).setText("");
        	// if it is today
    		if (currentCalendar.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
    			weekdayViews.get(i).setTextColor(getResources().getColor(R.color.colorPrimary));
    		} 
    		// if it is menstruation
        	if (((currentCalendar.getTimeInMillis() - periodStartMillis) / PeriodUtils.DAY_MILLIS) < periodLength &&
        			((currentCalendar.getTimeInMillis() - periodStartMillis) > 0)) {
        		weekdayViews.get(i).setTextColor(getResources().getColor(R.color.colorPrimary));
        	} 
        	//if it is fertil
        	else if (((currentCalendar.getTimeInMillis() - periodStartMillis) / PeriodUtils.DAY_MILLIS) >= PeriodUtils.getFertileWindowStart(getActivity()) &&
        			((currentCalendar.getTimeInMillis() - periodStartMillis) / PeriodUtils.DAY_MILLIS) <= PeriodUtils.getFertileWindowStart(getActivity()) + 6) {
        		weekdayViews.get(i).setTextColor(getResources().getColor(R.color.circle_fertil_window));
        	} 

        	// show the days after/before period
        	if (((currentCalendar.getTimeInMillis() - periodStartMillis) > 0)) {
        		// Shows the rounded day count since the period start, for example 2.6 days as "3".
        		// Days before the start stay empty.
        		dayViews.get(i).setText(String.format("%d", Math.round((float)(currentCalendar.getTimeInMillis() - periodStartMillis) / PeriodUtils.DAY_MILLIS)));
        	}
        	
        	// build the name of the day and increment by 1
        	weekdayViews.get(i).setText(df.format(currentCalendar.getTime()));
            // Adding one day of the week moves to the next calendar day and crosses month ends.
            currentCalendar.add(Calendar.DAY_OF_WEEK, 1);
        }
		
        // place the indicator arrow
        int daysSinceStart = (int) ((todayMillis - periodStartMillis) / PeriodUtils.DAY_MILLIS);
        // do not render negative
        float elapsedDays = (float)(todayMillis - periodStartMillis) / PeriodUtils.DAY_MILLIS;
        if (elapsedDays < 0) {
        	daysSinceStart = cycleLength - 1;
        }
        
        // For example, day 7 of 28 gives 0.25, a rotation of 90 - 45 = 45 degrees.
        float percentage = (float)daysSinceStart / cycleLength;
        arrowView.setRotation(percentage * 360 - arrowOffset);

        // The branches are checked in order: period, the exact ovulation day, before the fertile
        // window, inside the seven-day window, and otherwise waiting for or late with the next
        // period. Only this branch changes the button text; the others leave the last text it had.
        if (daysSinceStart < periodLength) {
        	arrowView.setBackgroundResource(R.drawable.circle_with_arrow_period);
            circleTitleView.setText(getString(R.string.fragment_day_circle_title_menstruation));
            circleDaysView.setText(String.format(getResources().getString(R.string.fragment_day_circle_in_progress), daysSinceStart + 1));
            editPeriodButton.setText(getString(R.string.fragment_day_period_change));
            circleDescriptionView.setText(getString(R.string.fragment_day_circle_desc_pregnant_low));
        } else if (daysSinceStart == PeriodUtils.getOvulationDay(getActivity())) {
        	arrowView.setBackgroundResource(R.drawable.circle_with_arrow_ovulation);
            circleTitleView.setText(getString(R.string.fragment_day_circle_title_ovulation));
            circleDaysView.setText(getString(R.string.fragment_day_circle_today));
            circleDescriptionView.setText(getString(R.string.fragment_day_circle_desc_pregnant_high));
        } else if (daysSinceStart >= periodLength && daysSinceStart < PeriodUtils.getFertileWindowStart(getActivity())) {
            arrowView.setBackgroundResource(R.drawable.circle_with_arrow_default);
            circleTitleView.setText(getString(R.string.fragment_day_circle_title_ovulation_after));
            // The count is ovulationDay - daysSinceStart, for example 14 - 8 = 6.
            circleDaysView.setText(getResources().getQuantityString(R.plurals.plurals_days_after, ovulationDay - daysSinceStart, ovulationDay - daysSinceStart));
            circleDescriptionView.setText(getString(R.string.fragment_day_circle_desc_pregnant_low));
        } else if (daysSinceStart >= PeriodUtils.getFertileWindowStart(getActivity()) &&
                daysSinceStart <= PeriodUtils.getFertileWindowStart(getActivity()) + 6) {
        	arrowView.setBackgroundResource(R.drawable.circle_with_arrow_ovulation);
        	if (daysSinceStart < PeriodUtils.getOvulationDay(getActivity())) {
        		circleTitleView.setText(getString(R.string.fragment_day_circle_title_ovulation_after));
        		circleDaysView.setText(getResources().getQuantityString(R.plurals.plurals_days_after, PeriodUtils.getOvulationDay(getActivity()) - daysSinceStart, PeriodUtils.getOvulationDay(getActivity()) - daysSinceStart));
        	} else {
        		circleTitleView.setText(getString(R.string.fragment_day_circle_title_menstruation_after));
            	// Counts the days left in the cycle, for example 28 - 18 = 10.
            	circleDaysView.setText(getResources().getQuantityString(R.plurals.plurals_days_after, cycleLength - daysSinceStart, cycleLength - daysSinceStart));
        	}
        	circleDescriptionView.setText(getString(R.string.fragment_day_circle_desc_pregnant));
        } else {
        	
        	// Uses fractional days, so the period counts as late as soon as more than cycleLength
        	// days have passed, for example 30.2 days in a 28-day cycle gives -2.2 here and a
        	// count of |28 - 30| = 2. The late branch leaves the description text as it was.
        	float left = cycleLength - (float)(todayMillis - periodStartMillis) / PeriodUtils.DAY_MILLIS;
        	if (left < 0) {
        		arrowView.setBackgroundResource(R.drawable.circle_with_arrow_late);
        		circleTitleView.setText(getString(R.string.fragment_day_circle_title_period_late));
        		circleDaysView.setText(getResources().getQuantityString(R.plurals.plurals_days_after, Math.abs(cycleLength - daysSinceStart), Math.abs(cycleLength - daysSinceStart)));
        	} else {
        		arrowView.setBackgroundResource(R.drawable.circle_with_arrow_default);
        		circleTitleView.setText(getString(R.string.fragment_day_circle_title_menstruation_after));
                circleDaysView.setText(getResources().getQuantityString(R.plurals.plurals_days_after, cycleLength - daysSinceStart, cycleLength - daysSinceStart));
                circleDescriptionView.setText(getString(R.string.fragment_day_circle_desc_pregnant_low));
        	}
		}
        
        // Also rebuilds today's notes, so refresh() updates the list as well.
        refreshNotes();
	}
    
	/**
	 * Builds the parallel icon and value lists for today: weight, temperature and sleep only when
	 * non-zero, so a stored 0 counts as absent, then one icon with value 0 for each symptom,
	 * discharge, mood and intimacy entry, in that order. With no record for today the list is
	 * empty. A new adapter is made on each call.
	 */
	private void refreshNotes() {
		icons.clear();
        values.clear();

        dayReport = PeriodDatabase.getInstance(getActivity()).getPeriodForDate(Calendar.getInstance().getTime());
        if (dayReport != null) {
        	if (dayReport.getWeight() != 0) {
        		icons.add(R.drawable.reports_weight);
        		values.add(dayReport.getWeight());
        	}
        	if (dayReport.getTemperature() != 0) {
        		icons.add(R.drawable.reports_temperature);
        		values.add(dayReport.getTemperature());
        	}
        	if (dayReport.getSleep() != 0) {
        		icons.add(R.drawable.reports_sleep);
        		values.add(dayReport.getSleep());
        	}
        	for (int i = 0; i < dayReport.getSymptoms().size(); i++) {
        		icons.add(PeriodUtils.getSymptomDrawable(dayReport.getSymptoms().get(i)));
        		values.add(0f);
        	}
        	for (int i = 0; i < dayReport.getDischarge().size(); i++) {
        		icons.add(PeriodUtils.getSymptomDrawable(dayReport.getDischarge().get(i)));
        		values.add(0f);
        	}
        	for (int i = 0; i < dayReport.getMood().size(); i++) {
        		icons.add(PeriodUtils.getSymptomDrawable(dayReport.getMood().get(i)));
        		values.add(0f);
        	}
        	for (int i = 0; i < dayReport.getIntimacy().size(); i++) {
        		icons.add(PeriodUtils.getSymptomDrawable(dayReport.getIntimacy().get(i)));
        		values.add(0f);
        	}
        }
        
        adapter = new DayNotesAdapter(getActivity(), icons, values);
        adapter.setListener(this);
        // recyclerView is still null when bindViews never ran, for example on first launch when
        // onResume calls this.
        if (recyclerView != null) {
        	recyclerView.setAdapter(adapter);
        }
	}
	
	private void showCalendarDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Removes any dialog already shown under the same tag before the new one is added in the
        // same transaction.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");

        // handle any previous instance of the dialog
        if (prev != null)  {
            ft.remove(prev);
        }
        // Add the transaction to the back stack so that the user can navigate
        // back
        ft.addToBackStack(null);

        // show the currently focused month
        Calendar currentSelection = Calendar.getInstance();

        // Uses the time stored by the last loadData, moved to the first day of its month.
        currentSelection.setTimeInMillis(todayMillis);
        currentSelection.set(Calendar.DAY_OF_MONTH, 1);

        CalendarEditorDialog editor = CalendarEditorDialog.newInstance(currentSelection.getTimeInMillis());

        // Create a dialog fragment and show it
        editor.show(ft, "dialog");
	}
	
	/**
	 * LISTENERS
	 */
	@Override
	public void onReportSelected(int type) {
		// 2: weight, 3: temperature, 4: sleep, anything else: add a new day entry
		switch (type) {
		case 2:
			showValueDialog(R.string.fragment_calendar_enter_weight, R.drawable.reports_weight, R.string.report_weight, 2);
			break;
		case 3:
			showValueDialog(R.string.fragment_calendar_enter_temperature, R.drawable.reports_temperature, R.string.report_temperature, 3);
			break;
		case 4:
			showValueDialog(R.string.fragment_calendar_enter_sleep, R.drawable.reports_sleep, R.string.report_sleep, 4);
			break;
		default:
			if (listener != null) {
	    		listener.onAddDay(Calendar.getInstance().getTimeInMillis());
	    	}
			break;
		}
	}
	
	/**
	 * Needs bindViews to have run, since decoView and circleLayout are used here. Old series and
	 * labels are removed before drawChart, which would otherwise add a second set.
	 */
	public void refresh() {
		loadData();
		updateCalendar();
		decoView.deleteAll();
		circleLayout.removeAllViews();
		drawChart();
	}
	
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement OnAddDayListener throws and fails the
        // attach.
        if (context instanceof OnAddDayListener) {
            listener = (OnAddDayListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    
    @Override
    public void onClick(View v) {
    	// Only the edit-period button is routed here; any other id is ignored.
    	switch (v.getId()) {
		case R.id.buttton_day_edit_period:
			showCalendarDialog();
			break;

		default:
			break;
		}
    }
    
    /**
     * DEFAULT RENDER METHODS
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        
        // While the "firstLunch" preference is missing or true, no data is loaded; onCreateView
        // makes the same check.
        if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("firstLunch", true)) {
            loadData();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day, container, false);

        // Binding, the week strip and the chart run in this order because each depends on the one
        // before; on first launch the view is returned empty of data and the fields stay null.
        if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("firstLunch", true)) {
            bindViews(view);
            updateCalendar();
            drawChart();
        }
        
        return view;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Rebuilds the notes so entries saved while the fragment was hidden appear.
    	refreshNotes();
    }
    
    /**
     * MAIN EVENT LISTENER
     */
    public interface OnAddDayListener {
        /**
         * Receives the moment to add an entry for, in epoch milliseconds.
         */
        void onAddDay(long date);
    }

}
