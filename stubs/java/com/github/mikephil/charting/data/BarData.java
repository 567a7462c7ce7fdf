/*
 * STAND-IN for MPAndroidChart (com.github.PhilJay:MPAndroidChart v2 API), which the Maven registry here
 * does not serve. Own code written from the project's calls only (the poll results bar chart).
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a bar chart: the x labels and the groups of bars
 */
public class BarData {
    private final List<String> xVals;
    private final List<BarDataSet> dataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals != null ? xVals : new ArrayList<>();
        this.dataSets = dataSets != null ? dataSets : new ArrayList<>();
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }
}
