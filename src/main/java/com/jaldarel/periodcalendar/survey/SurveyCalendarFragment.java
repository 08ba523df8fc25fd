/*
 * Shows a CalendarView where the user picks the start of the last cycle, and stores that day as
 * "last_cycle_start" in the default SharedPreferences, which SurveyActivity reads when Done is
 * pressed. A day that is not earlier than the current moment is replaced by the current time, so
 * no future start is ever stored. The callbacks listener is set in onAttach only when the host
 * implements the interface, and cleared in onDetach.
 */
package com.jaldarel.periodcalendar.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import com.jaldarel.periodcalendar.R;

import java.util.Calendar;

public class SurveyCalendarFragment extends Fragment {

    private SharedPreferences preferences;

    private CalendarView calendarView;

    private CalendarCallbacks listener;

    public SurveyCalendarFragment() {
        // Required empty public constructor
    }

    /**
     * The layout id goes into the arguments under "layoutResId"; onCreateView inflates its own
     * fixed layout.
     */
    public static SurveyCalendarFragment newInstance(int layout) {
        SurveyCalendarFragment fragment = new SurveyCalendarFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layout);
        fragment.setArguments(args);
        return fragment;
    }

    public interface CalendarCallbacks{

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement CalendarCallbacks, listener stays null.
        if(context instanceof CalendarCallbacks){
            listener = (CalendarCallbacks) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        // Preferences must be loaded here, before onCreateView registers the listener that writes
        // to them.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_survey_calendar, container, false);
        calendarView = contentView.findViewById(R.id.calendar_view_survey);

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar lastTime = Calendar.getInstance();
                // CalendarView passes a zero-based month, as Calendar expects; set() leaves the
                // time fields at now, so the next lines move the time to midnight, while
                // milliseconds are left as they were.
                lastTime.set(year,month,dayOfMonth);
                lastTime.set(Calendar.HOUR_OF_DAY,0);
                lastTime.set(Calendar.MINUTE,0);
                lastTime.set(Calendar.SECOND, 0);
                // Picking today gives midnight today, which is earlier than now, so midnight is
                // stored; picking tomorrow fails the test and stores the current time instead.
                if(lastTime.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()){
                    preferences.edit().putLong("last_cycle_start",lastTime.getTimeInMillis()).apply();
                }else{
                    preferences.edit().putLong("last_cycle_start",Calendar.getInstance().getTimeInMillis()).apply();
                }
            }
        });
        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host once the fragment is detached.
        listener = null;
    }
}
