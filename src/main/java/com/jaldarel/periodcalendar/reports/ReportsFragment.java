/*
 * Shows one row per report and forwards taps to the hosting activity. onCreateView inflates a row
 * for each entry of the three parallel arrays. onAttach keeps the host as the listener when it
 * implements OnReportSelectedListener, and onDetach drops it. A tap while no listener is set does
 * nothing.
 */
package com.jaldarel.periodcalendar.reports;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldarel.periodcalendar.R;

/**
 * Lists the reports; a tap asks the host to open the chosen one.
 */
public class ReportsFragment extends Fragment {

    // weight, temperature, sleep and cycle lengths, the types MainActivity opens
    private static final int[] TYPES = {2, 3, 4, 6};
    /**
     * ICONS and TITLES are indexed in step with TYPES. All three must keep the same length and
     * order, so adding a report means extending each array.
     */
    private static final int[] ICONS = {R.drawable.reports_weight, R.drawable.reports_temperature, R.drawable.reports_sleep, R.drawable.reports_cycle};
    private static final int[] TITLES = {R.string.report_weight, R.string.report_temperature, R.string.report_sleep, R.string.report_cycle};

    /**
     * Set only between onAttach and onDetach, so the fragment holds no reference to a detached
     * activity.
     */
    private OnReportSelectedListener listener;

    public interface OnReportSelectedListener {
        void onReportSelected(int reportType);
    }

    public static ReportsFragment newInstance() {
        ReportsFragment fragment = new ReportsFragment();
        // An empty argument bundle is attached, so getArguments returns a bundle rather than null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports, container, false);
        ViewGroup list = (ViewGroup) view.findViewById(R.id.layout_reports);
        for (int i = 0; i < TYPES.length; i++) {
            // Copied to a final local so that each anonymous click listener captures its own row's
            // type.
            final int type = TYPES[i];
            // The row is inflated with the list as parent for its layout params but not attached,
            // so the addView below adds it exactly once.
            View row = inflater.inflate(R.layout.row_report, list, false);
            ((ImageView) row.findViewById(R.id.image_view_row_report)).setImageResource(ICONS[i]);
            ((TextView) row.findViewById(R.id.text_view_row_report)).setText(TITLES[i]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at tap time, not at creation, so taps after onDetach
                    // are ignored rather than sent to a gone host.
                    if (listener != null) {
                        listener.onReportSelected(type);
                    }
                }
            });
            list.addView(row);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is accepted silently, and its rows then
        // ignore taps.
        if (context instanceof OnReportSelectedListener) {
            listener = (OnReportSelectedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
