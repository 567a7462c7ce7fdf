/*
 * STAND-IN for MPAndroidChart (com.github.PhilJay:MPAndroidChart v2 API), which the Maven registry here
 * does not serve. Own code written from the project's calls only (the poll results bar chart).
 */
package com.github.mikephil.charting.components;

/**
 * The legend of a chart (one entry per data set)
 */
public class Legend extends ComponentBase {
}
