/*
 * Shows one row per entry in a list of drawable ids, with the matching number under it when that
 * number is non-zero and the id is weight, temperature or sleep. The id list does double duty as
 * the icon and as the row kind: a tap turns it into a code (2, 3, 4 or 0) for the listener. Both
 * lists belong to the caller and are read at bind and click time.
 */
package com.jaldarel.periodcalendar.day;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldarel.periodcalendar.R;

import java.util.ArrayList;

public class DayNotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Drawable resource ids, used both as each row's icon and to decide how the row is formatted
	 * and what a tap reports.
	 */
	private ArrayList<Integer> types;
	private ArrayList<Float> values;
	private Context context;
	private OnReportSelectedListener listener;
	
	public interface OnReportSelectedListener {
		public void onReportSelected(int item);
	}
	
	/**
	 * Keeps the caller's lists rather than copies, so values must have at least as many entries as
	 * types.
	 */
	public DayNotesAdapter(Context context, ArrayList<Integer> types, ArrayList<Float> values) {
		super();
		this.context = context;
		this.types = types;
		this.values = values;
	}
	
	/**
	 * Overriden methods
	 */
	@Override
    public int getItemCount() {
        // The row count comes from types alone.
        return types.size();
    }
	
	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNoteViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNote((NoteViewHolder) holder, position);
    }
    
    /**
     * Without a listener, taps on rows do nothing.
     */
    public void setListener(OnReportSelectedListener listener) {
    	this.listener = listener;
    }
    
    /**
     * Internal methods
     */
    public void bindNote(NoteViewHolder vh, int position) {
        // icon first, then the value for measured parameters
    	vh.icon.setImageResource(types.get(position));
    	// a recycled row may still hold another row's value
    	vh.valueText.setText("");
    	// A zero value leaves the text empty, which is how symptom, mood and similar rows show
    	// only an icon; an unmatched id also leaves it empty.
    	if (values.get(position) != 0) {
    		switch (types.get(position)) {
    		case R.drawable.reports_weight:
    			// The stored float is inserted into a format string from resources, and the text
    			// is given the colour of its parameter.
    			vh.valueText.setText(String.format(context.getString(R.string.fragment_calendar_weight), values.get(position)));
    			vh.valueText.setTextColor(context.getResources().getColor(R.color.health_parameter_weight));
    			break;
    		case R.drawable.reports_temperature:
    			vh.valueText.setText(String.format(context.getString(R.string.fragment_calendar_temperature), values.get(position)));
    			vh.valueText.setTextColor(context.getResources().getColor(R.color.health_parameter_temperature));
    			break;
    		case R.drawable.reports_sleep:
    			vh.valueText.setText(String.format(context.getString(R.string.fragment_calendar_sleep), values.get(position)));
    			vh.valueText.setTextColor(context.getResources().getColor(R.color.health_parameter_sleep));
    			break;
    		}
    	}
    }
    
    public NoteViewHolder createNoteViewHolder(ViewGroup parent, int viewType) {
        // inflate a note row
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_day_notes, parent, false);
        NoteViewHolder viewHolder = new NoteViewHolder(view);
        return viewHolder;
    }
    
	/**
     * HOLDERS
     */
    public class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView valueText;

        public NoteViewHolder(View itemView) {
            super(itemView);
            
            icon = (ImageView) itemView.findViewById(R.id.image_view_row_note);
            valueText = (TextView) itemView.findViewById(R.id.text_view_row_note);
            
            // The holder handles taps on the whole row.
            itemView.setOnClickListener(this);
        }
        
        @Override
		public void onClick(View v) {
        	// 4: sleep, 3: temperature, 2: weight, 0: any other note
        	if (listener != null) {
        		// The codes match the cases in DayFragment.onReportSelected: 2 to 4 open a number
        		// dialog there, and 0 reaches its default branch, which asks the host to add a
        		// day.
        		switch (types.get(getAdapterPosition())) {
        		case R.drawable.reports_sleep:
        			listener.onReportSelected(4);
        			break;
        		case R.drawable.reports_temperature:
        			listener.onReportSelected(3);
        			break;
        		case R.drawable.reports_weight:
        			listener.onReportSelected(2);
        			break;
        		default:
        			listener.onReportSelected(0);
        			break;
        		}
        	}
		}
    }
}
