/*
 * Mutable holder for one cycle. CycleComparator orders cycles by startMillis, and CycleList and
 * ReminderScheduler read the lengths. CycleList.addCycleFromDate derives the moments from
 * settings: with a flow of 5 and a length of 28, endMillis is start plus 27 days and midMillis is
 * start plus 5 days.
 */
package com.jaldarel.periodcalendar.reports;

/**
 * One recorded cycle: flowLength holds the flow days and cycleLength the days from this start
 * to the next one, as PeriodDatabase reads flow_length and cycle_length.
 */
public class Cycle {
    /**
     * Sorting and reminder offsets are both counted from this moment.
     */
    private long startMillis;
    private long endMillis;
    private long midMillis;
    private int flowLength;
    /**
     * ReminderScheduler treats zero or less as unknown and falls back to the setting.
     */
    private int cycleLength;

    public Cycle(long startMillis, long endMillis, long midMillis, int flowLength, int cycleLength) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.midMillis = midMillis;
        this.flowLength = flowLength;
        this.cycleLength = cycleLength;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public long getMidMillis() {
        return midMillis;
    }

    public void setMidMillis(long midMillis) {
        this.midMillis = midMillis;
    }

    public int getFlowLength() {
        return flowLength;
    }

    public void setFlowLength(int flowLength) {
        this.flowLength = flowLength;
    }

    public int getCycleLength() {
        return cycleLength;
    }

    public void setCycleLength(int cycleLength) {
        this.cycleLength = cycleLength;
    }

    /**
     * The flow days, the same count as getFlowLength.
     */
    public int getPeriodDays() {
        return flowLength;
    }
}
