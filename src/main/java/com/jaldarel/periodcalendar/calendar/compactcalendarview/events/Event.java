/*
 * Holds one marked day for CompactCalendarView. The view matches timeInMillis to a cell by
 * truncating it to midnight, and the flags choose the shape it draws: a ring, a dot, a round band
 * end, an outline or a filled band part.
 */
package com.jaldarel.periodcalendar.calendar.compactcalendarview.events;

/**
 * One marked day of the calendar. first and last mark the ends of a run of days, predicted a day
 * that is only expected, ovulation the ovulation day.
 */
public class Event {
    private final int color;
    /**
     * Any moment within the day works, since the view compares only the calendar day.
     */
    private final long timeInMillis;
    private final boolean first;
    private final boolean last;
    private final boolean predicted;
    private final boolean ovulation;

    public Event(int color, long timeInMillis, boolean first, boolean last, boolean predicted, boolean ovulation) {
        this.color = color;
        this.timeInMillis = timeInMillis;
        this.first = first;
        this.last = last;
        this.predicted = predicted;
        this.ovulation = ovulation;
    }

    public int getColor() {
        return color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isLast() {
        return last;
    }

    public boolean isPredicted() {
        return predicted;
    }

    public boolean isOvulation() {
        return ovulation;
    }
}
