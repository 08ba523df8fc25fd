/*
 * Long.compare with the arguments swapped gives descending start times and cannot overflow the way
 * subtracting two longs can.
 */
package com.jaldarel.periodcalendar.reports;

import java.util.Comparator;

/**
 * Orders cycles newest start first, as PeriodDatabase.getAllCycles returns them.
 */
public class CycleComparator implements Comparator<Cycle> {
    @Override
    public int compare(Cycle first, Cycle second) {
        return Long.compare(second.getStartMillis(), first.getStartMillis());
    }
}
