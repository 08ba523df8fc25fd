/*
 * Plain data class that Gson turns into and out of the stored JSON for one day. The list getters
 * return the note's own lists, not copies. EditNoteActivity relies on this when its toggles add
 * and remove keys directly. The numbers stay 0 and the text null until they are set.
 */
package com.jaldarel.periodcalendar.note_editor;

import java.util.ArrayList;

/**
 * One day's entry, stored as JSON in the "detail" column. The lists hold the keys that
 * PeriodUtils.getSymptomDrawable knows and are never null.
 */
public class NoteData {
    private float weight;
    private float temperature;
    private float sleep;
    private String note;
    /**
     * The initialisers give empty lists when no entry exists; EditNoteActivity adds to and removes
     * from these lists directly.
     */
    private ArrayList<String> symptoms = new ArrayList<>();
    private ArrayList<String> discharge = new ArrayList<>();
    private ArrayList<String> mood = new ArrayList<>();
    private ArrayList<String> intimacy = new ArrayList<>();

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getSleep() {
        return sleep;
    }

    public void setSleep(float sleep) {
        this.sleep = sleep;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public ArrayList<String> getSymptoms() {
        return symptoms;
    }

    public ArrayList<String> getDischarge() {
        return discharge;
    }

    public ArrayList<String> getMood() {
        return mood;
    }

    public ArrayList<String> getIntimacy() {
        return intimacy;
    }
}
