/*
 * Shows two number pickers, for flow duration and cycle length, with the fragment itself as the
 * change listener of both; each change writes the new value to "flow_time" or "cycle" in the
 * default SharedPreferences. Nothing is stored until a picker actually changes, so untouched
 * pickers leave the keys absent and SurveyActivity's defaults of 5 and 28 apply. Preferences are
 * loaded in onCreate, before onCreateView wires up the pickers that use them.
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

import com.shawnlin.numberpicker.NumberPicker;
import com.jaldarel.periodcalendar.R;

public class SurveyPeriodFragment extends Fragment implements NumberPicker.OnValueChangeListener{


    private PeriodCallbacks listener;
    private NumberPicker flowTimePicker;
    private NumberPicker cyclePicker;
    private SharedPreferences preferences;


    public SurveyPeriodFragment() {
        // Required empty public constructor
    }

    public static SurveyPeriodFragment newInstance(int layout) {
        SurveyPeriodFragment fragment = new SurveyPeriodFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layout);
        fragment.setArguments(args);
        return fragment;
    }

    public interface PeriodCallbacks{

    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal){
        // The picker is matched by reference against the views found in onCreateView; moving the
        // cycle picker from 28 to 30 stores cycle=30 and leaves flow_time alone.
        if(picker == flowTimePicker)
            preferences.edit().putInt("flow_time",newVal).apply();
        if(picker == cyclePicker)
            preferences.edit().putInt("cycle",newVal).apply();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement PeriodCallbacks leaves listener null.
        if(context instanceof PeriodCallbacks){
            listener = (PeriodCallbacks) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_survey_period_parameters, container, false);
        flowTimePicker = contentView.findViewById(R.id.number_picker_flow_time);
        cyclePicker = contentView.findViewById(R.id.number_picker_cycle);
        // Both pickers share this one listener, and onValueChange tells them apart by reference.
        flowTimePicker.setOnValueChangedListener(this);
        cyclePicker.setOnValueChangedListener(this);
        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference once detached.
        listener = null;
    }

}
