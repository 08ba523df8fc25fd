package com.jaldarel.periodcalendar.reports;

/**
 * One recorded cycle. cycleLength holds the flow days and periodLength the days from this start
 * to the next one, the order in which PeriodDatabase reads flow_length and cycle_length.
 */
public class Cycle {
    private long startMillis;
    private long endMillis;
    private long midMillis;
    private int cycleLength;
    private int periodLength;

    public Cycle(long startMillis, long endMillis, long midMillis, int cycleLength, int periodLength) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.midMillis = midMillis;
        this.cycleLength = cycleLength;
        this.periodLength = periodLength;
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

    public int getCycleLength() {
        return cycleLength;
    }

    public void setCycleLength(int cycleLength) {
        this.cycleLength = cycleLength;
    }

    public int getPeriodLength() {
        return periodLength;
    }

    public void setPeriodLength(int periodLength) {
        this.periodLength = periodLength;
    }

    /**
     * The flow days, the same count as getCycleLength.
     */
    public int getPeriodDays() {
        return cycleLength;
    }
}
