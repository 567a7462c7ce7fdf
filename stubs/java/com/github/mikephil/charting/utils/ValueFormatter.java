/*
 * STAND-IN for MPAndroidChart (com.github.PhilJay:MPAndroidChart v2 API), which the Maven registry here
 * does not serve. Own code written from the project's calls only (the poll results bar chart).
 */
package com.github.mikephil.charting.utils;

/**
 * Formats a value shown on a chart
 */
public interface ValueFormatter {
    String getFormattedValue(float value);
}
