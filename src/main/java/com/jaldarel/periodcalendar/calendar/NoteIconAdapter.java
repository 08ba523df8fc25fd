/*
 * Shows a list of drawable resource ids as image rows in a RecyclerView and passes every row tap
 * to one listener. Each holder inflates row_calendar_detail and shows one id. The tap callback
 * carries no position, so the listener learns only that some icon was tapped.
 */
package com.jaldarel.periodcalendar.calendar;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldarel.periodcalendar.R;

import java.util.ArrayList;

public class NoteIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Integer> icons;
    private IconClickListener clickListener;

    /**
     * Keeps the caller's list itself, so later changes to it show once the adapter is notified.
     */
    public NoteIconAdapter(ArrayList<Integer> icons) {
        this.icons = icons;
    }

    @Override
    public int getItemCount() {
        return this.icons.size();
    }

    /**
     * The view type is not read; every row uses the same layout.
     */
    public IconViewHolder inflateHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_calendar_detail, viewGroup, false);
        return new IconViewHolder(v);
    }

    /**
     * Can be set after rows exist, because holders read the field at tap time.
     */
    public void setIconClickListener(IconClickListener listener) {
        this.clickListener = listener;
    }

    public void bindIcon(IconViewHolder viewHolder, int i) {
        // Each entry is used as a drawable resource id.
        viewHolder.iconView.setImageResource(icons.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindIcon((IconViewHolder) viewHolder, i);
    }

    public interface IconClickListener {
        void onIconClick();
    }

    /**
     * An inner class, so a tap reaches whatever listener the adapter holds at that moment.
     */
    public class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;

        public IconViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.image_view_row_note);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored until setIconClickListener has been called.
            if (clickListener != null) {
                clickListener.onIconClick();
            }
        }
    }
}
