/*
 * Holds the reminder table in memory, where index i of each list belongs to reminder type i. The
 * getters return the lists themselves.
 */
package com.jaldarel.periodcalendar.reminders;

import java.util.ArrayList;

/**
 * The reminder rows as three parallel lists, one entry per reminder type.
 */
public class ReminderSchedule {
    private ArrayList<Long> times;
    private ArrayList<Integer> isOn;
    private ArrayList<String> messages;

    public ReminderSchedule(ArrayList<Long> times, ArrayList<Integer> isOn, ArrayList<String> messages) {
        this.times = times;
        this.isOn = isOn;
        this.messages = messages;
    }

    public ArrayList<Long> getTimes() {
        return times;
    }

    public ArrayList<Integer> getIsOn() {
        return isOn;
    }

    public ArrayList<String> getMessages() {
        return messages;
    }
}
