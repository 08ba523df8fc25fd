/*
 * Shows a text field for the user's name and copies its full text into "name" in the default
 * SharedPreferences after every edit. The layout id comes from the arguments set by newInstance,
 * so onCreate has to read it before onCreateView inflates it. The callbacks listener is kept only
 * while attached to a host that implements the interface.
 */
package com.jaldarel.periodcalendar.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jaldarel.periodcalendar.R;

public class SurveyNameFragment extends Fragment {

    private int layoutResId;

    private NameCallbacks listener;
    private EditText nameField;
    private SharedPreferences preferences;


    public SurveyNameFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments survive fragment re-creation, which is why the layout id travels in the Bundle and
     * not through a constructor.
     */
    public static SurveyNameFragment newInstance(int layout) {
        SurveyNameFragment fragment = new SurveyNameFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layout);
        fragment.setArguments(args);
        return fragment;
    }

    public interface NameCallbacks{

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement NameCallbacks leaves listener null.
        if(context instanceof NameCallbacks){
            listener = (NameCallbacks) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or the key, layoutResId keeps its default of 0.
        if (getArguments() != null && getArguments().containsKey("layoutResId")) {
            layoutResId = getArguments().getInt("layoutResId");
        }
        // Loaded before onCreateView, whose text watcher writes through this field.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(layoutResId, container, false);
        nameField = contentView.findViewById(R.id.edit_text_name);

        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the whole current text, so clearing the field stores an empty
                // string instead of removing the key.
                preferences.edit().putString("name",nameField.getText().toString()).apply();
            }
        });

        return contentView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host reference when the fragment leaves it.
        listener = null;
    }
}
