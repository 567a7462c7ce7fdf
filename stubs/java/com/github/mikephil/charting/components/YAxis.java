/*
 * STAND-IN for MPAndroidChart (com.github.PhilJay:MPAndroidChart v2 API), which the Maven registry here
 * does not serve. Own code written from the project's calls only (the poll results bar chart).
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * The value axis of a chart
 */
public class YAxis extends AxisBase {
    private ValueFormatter valueFormatter;
    private float axisMaxValue = Float.NaN;

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setAxisMaxValue(float max) {
        this.axisMaxValue = max;
    }

    /**
     * @return the fixed top of the axis, NaN when it follows the data
     */
    public float getAxisMaxValue() {
        return axisMaxValue;
    }
}
