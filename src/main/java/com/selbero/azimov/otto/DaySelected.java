package com.selbero.azimov.otto;

/**
 * Posted on the bus when a day of the schedule was selected.
 */
public class DaySelected {

    /** the day's position in the schedule's pager */
    public final int position;

    public DaySelected(int position) {
        this.position = position;
    }
}
