/*
 * STAND-IN for MPAndroidChart (com.github.PhilJay:MPAndroidChart v2 API), which the Maven registry here
 * does not serve. Own code written from the project's calls only (the poll results bar chart).
 */
package com.github.mikephil.charting.components;

/**
 * An axis of a chart
 */
public class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
