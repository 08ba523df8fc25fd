/*
 * Wraps another RecyclerView adapter and splices title header rows between its items, so both
 * appear in one combined list. setSections turns each header's position, given in the wrapped
 * adapter's numbering, into a row in the combined list and keys a SparseArray by that row. Later
 * calls use this map to decide whether a row is a header and, if it is not, to translate the row
 * back to a wrapped position. View type 0 is reserved for headers, and wrapped view types are
 * shifted up by one. An observer on the wrapped adapter keeps the item count and insert
 * notifications in step with it.
 */
package com.jaldarel.periodcalendar.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private int headerLayoutId;
    private int headerTextId;
    private LayoutInflater inflater;
    /**
     * When false, getItemCount reports 0, which hides the headers as well. It is refreshed from
     * the wrapped count on each forwarded change, and it starts true so headers show before any
     * notification arrives.
     */
    private boolean hasItems = true;
    private RecyclerView.Adapter wrappedAdapter;
    /**
     * Keyed by combined-list row (firstPosition), so once setSections has run the keys are in
     * ascending order.
     */
    private SparseArray<Section> sections = new SparseArray<>();

    public SectionedAdapter(Context context, int sectionResourceId, int textViewResourceId, RecyclerView.Adapter baseAdapter) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.headerLayoutId = sectionResourceId;
        this.headerTextId = textViewResourceId;
        this.wrappedAdapter = baseAdapter;
        this.context = context;

        this.wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hasItems = wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                hasItems = wrappedAdapter.getItemCount() > 0;
                // positionStart is a wrapped position: each header placed before it moves it down
                int offset = 0;
                for (int index = 0; index < sections.size(); index++) {
                    // Example: with headers originally at 0 and 2, an insert at wrapped position 2
                    // counts both headers, giving an offset of 2 and combined row 4. A header
                    // whose original position equals positionStart is counted, so the new items
                    // land after that header.
                    if (sections.valueAt(index).originalPosition <= positionStart)
                        ++offset;
                }
                SectionedAdapter.this.notifyItemRangeInserted(positionStart + offset, itemCount);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: ten wrapped items and four sections give 14 rows.
        return hasItems ? wrappedAdapter.getItemCount() + sections.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Shifting wrapped types by one turns a wrapped type 0 into 1, so it cannot collide with
        // the header type 0.
        return isSectionHeader(position) ? 0 : wrappedAdapter.getItemViewType(toWrappedPosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;

        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(headerLayoutId, parent, false);
            result = new SectionHolder(view, headerTextId);
        } else {
            // Decrementing restores the view type the wrapped adapter returned, before the shift.
            result = wrappedAdapter.onCreateViewHolder(parent, --viewType);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A header takes its title from the Section stored under this row. Every other row is
        // bound by the wrapped adapter at the translated position, so the wrapped adapter never
        // sees header rows.
        if (isSectionHeader(position)) {
            ((SectionHolder) holder).titleView.setText(sections.get(position).title);
        } else {
            wrappedAdapter.onBindViewHolder(holder, toWrappedPosition(position));
        }
    }

    public void setSections(Section[] sections) {
        this.sections.clear();

        // Sorts the caller's array in place, ascending by originalPosition, so each header's
        // offset counts only the headers placed before it.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o1, Section o2) {
                return (o1.originalPosition == o2.originalPosition) ? 0 : ((o1.originalPosition < o2.originalPosition) ? -1 : 1);
            }
        });

        int offset = 0; // offset positions for the headers we're adding

        for (Section section : sections) {
            // Example: originals 0, 2, 5 and 6 become rows 0, 3, 7 and 9, because each earlier
            // header pushes later ones down by one. Equal originals land on consecutive rows.
            section.firstPosition = section.originalPosition + offset;
            // append fits here because the sort made the keys increase.
            this.sections.append(section.firstPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by the header's index in key order, so the
        // second header gets Integer.MAX_VALUE - 1. Item rows keep the wrapped adapter's ids.
        return isSectionHeader(position)
                ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    /**
     * Returns -1 for a header row. Otherwise it subtracts the number of headers placed before the
     * row. Example: with headers at 0, 3, 7 and 9, row 5 has two headers before it and maps to
     * wrapped position 3.
     */
    public int toWrappedPosition(int location) {
        int result;

        if (isSectionHeader(location)) {
            result = -1;
        } else {
            int offset = 0;

            for (int index = 0; index < sections.size(); index++) {
                // The break relies on valueAt walking the SparseArray in ascending key order.
                if (sections.valueAt(index).firstPosition > location)
                    break;
                --offset;
            }
            result = location + offset;
        }

        return result;
    }

    public boolean isSectionHeader(int position) {
        return sections.get(position) != null;
    }

    /**
     * A header title plus its position in two numberings. originalPosition is the wrapped item the
     * header precedes, and firstPosition is its row in the combined list, which stays 0 until
     * setSections fills it in.
     */
    public static class Section {
        CharSequence title;
        int firstPosition;
        int originalPosition;

        /**
         * The argument is stored as originalPosition; firstPosition is left for setSections to
         * compute.
         */
        public Section(int firstPosition, CharSequence title) {
            this.originalPosition = firstPosition;
            this.title = title;
        }
    }

    /**
     * Holds the header's TextView, found in the inflated header layout by the id passed to the
     * SectionedAdapter constructor.
     */
    public static class SectionHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public SectionHolder(View view, int textViewId) {
            super(view);
            this.titleView = (TextView) view.findViewById(textViewId);
        }

    }
}
