/*
 * Shows settings rows, each built from a title and an icon taken at the same index of two parallel
 * lists, all inflated from one layout resource. Each row holder registers itself as its view's
 * click handler. On a click it reports its adapter position to the listener set with setListener,
 * if one is set. The lists are the caller's own objects, so the caller can change a title and then
 * notify the adapter.
 */
package com.jaldarel.periodcalendar.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldarel.periodcalendar.R;

import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsRowHolder> {

    private final Context context;
    private int layoutResId;
    private OnSettingClickListener listener;
    /**
     * titles decides the row count, so icons must hold a drawable resource id at every index that
     * titles has.
     */
    private ArrayList<String> titles;
    private ArrayList<Integer> icons;

    public SettingsAdapter(Context context, ArrayList<String> items, ArrayList<Integer> icons, int layoutResourceId) {
        this.context = context;
        titles = items;
        this.icons = icons;
        layoutResId = layoutResourceId;
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public SettingsRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createRowHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(SettingsRowHolder holder, int i) {
        bindRow(holder, i);
    }

    public void setListener(OnSettingClickListener listener) {
        this.listener = listener;
    }

    /**
     * The icon Integer is unboxed into a drawable resource id.
     */
    public void bindRow(SettingsRowHolder row, final int postion) {
        row.titleView.setText(titles.get(postion));
        row.iconView.setImageResource(icons.get(postion));
    }

    /**
     * rowType is ignored: every row uses layoutResId, which must contain both view ids that
     * SettingsRowHolder looks up.
     */
    public SettingsRowHolder createRowHolder(ViewGroup parent, int rowType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new SettingsRowHolder(view);
    }

    public interface OnSettingClickListener {
        /**
         * Receives the value of getAdapterPosition. That is the row's position in the adapter
         * attached to the RecyclerView, so when this adapter is wrapped, header rows are counted
         * too.
         */
        void onSettingClick(int id);
    }

    /**
     * The holder is non-static, so each click reads the adapter's current listener, even one set
     * after the rows were created.
     */
    public class SettingsRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView iconView;

        public SettingsRowHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.text_view_row_settings);
            this.iconView = (ImageView) view.findViewById(R.id.image_view_row_settings);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped when no listener is set. getAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) while the layout is updating, and that value is passed
            // on as is.
            if (listener != null)
                listener.onSettingClick(getAdapterPosition());
        }
    }
}
