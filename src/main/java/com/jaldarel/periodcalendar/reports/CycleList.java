/*
 * Wraps a list of cycles. addCycle and addCycleFromDate append at the end, and the getFirst
 * getters read index 0, so they throw IndexOutOfBoundsException on an empty list.
 */
package com.jaldarel.periodcalendar.reports;

import android.content.Context;

import com.jaldarel.periodcalendar.data.PeriodUtils;

import java.util.ArrayList;

/**
 * Cycles in the order they were read or added. The "first" getters read cycle 0, the newest one
 * in the lists PeriodDatabase returns.
 */
public class CycleList {
    private ArrayList<Cycle> cycles;

    public CycleList() {
        // Starts empty with its own list.
        this(new ArrayList<Cycle>());
    }

    public CycleList(ArrayList<Cycle> cycles) {
        // Keeps the given list itself, so changes through either side show in both.
        this.cycles = cycles;
    }

    public int getCount() {
        return cycles.size();
    }

    public Cycle getCycle(int index) {
        return cycles.get(index);
    }

    public void addCycle(Cycle cycle) {
        cycles.add(cycle);
    }

    /**
     * The list itself, so sorting it sorts this CycleList.
     */
    public ArrayList<Cycle> getCycles() {
        return cycles;
    }

    /**
     * Adds a cycle starting at startMillis with the flow and cycle lengths from the settings.
     */
    public void addCycleFromDate(long startMillis, Context context) {
        int flow = PeriodUtils.getFlowTime(context);
        int length = PeriodUtils.getCycleLength(context);
        // Appended at the end, so a list that was newest first is no longer in order. For example,
        // a flow of 5 and a length of 28 give an end of start plus 27 days and a mid of start plus
        // 5 days.
        cycles.add(new Cycle(startMillis, startMillis + (length - 1) * PeriodUtils.DAY_MILLIS,
                startMillis + flow * PeriodUtils.DAY_MILLIS, flow, length));
    }

    public long getFirstStartMillis() {
        return cycles.get(0).getStartMillis();
    }

    public int getFirstCycleLength() {
        return cycles.get(0).getCycleLength();
    }

    public int getFirstFlowLength() {
        return cycles.get(0).getFlowLength();
    }
}
