/*
 * Pairs chart values with their labels, which must keep the same length and order. The getters
 * return the lists themselves.
 */
package com.jaldarel.periodcalendar.reports;

import java.util.ArrayList;

/**
 * Chart values with one label each, index for index.
 */
public class ChartData {
    private ArrayList<Float> data;
    private ArrayList<String> labels;

    public ChartData(ArrayList<Float> data, ArrayList<String> labels) {
        this.data = data;
        this.labels = labels;
    }

    public ArrayList<Float> getData() {
        return data;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }
}
