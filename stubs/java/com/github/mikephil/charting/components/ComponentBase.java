/*
 * STAND-IN for MPAndroidChart (com.github.PhilJay:MPAndroidChart v2 API), which the Maven registry here
 * does not serve. Own code written from the project's calls only (the poll results bar chart).
 */
package com.github.mikephil.charting.components;

/**
 * A part of a chart that can be shown or hidden
 */
public class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
