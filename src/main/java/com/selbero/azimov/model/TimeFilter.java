package com.selbero.azimov.model;

import com.selbero.azimov.util.DateUtil;

/**
 * Handles the time filter preferences
 *
 */
public class TimeFilter {

    /**
     * Returns the hour before the current hour, wrapping around midnight.
     *
     * @return hour the previous hour, simply currentHour - 1.
     */
    public static int getPreviousHour() {
        // Adding 23 instead of subtracting 1 keeps the result non-negative: 0 gives 23, and 5
        // gives 4.
        return (DateUtil.getConfiguredValue() + 23) % 24;
    }

    /**
     * Returns the current hour.
     *
     * @return hour the current hour.
     */
    public static int getCurrentHour() {
        return DateUtil.getConfiguredValue();
    }

    /**
     * The end hour of the filter, defaulting to the previous hour.
     *
     * @return the end hour
     */
    public static int getEndTime() {
        // With nothing stored, the end is one hour behind the start, for example start 14 and end
        // 13. These key strings are the stored names, so renaming them loses saved values.
        return Prefs.getDefault().getInt2("com.selbero.azimov.model.TimeFilter.PREF_NAME_END_TIME", getPreviousHour());
    }

    /**
     * The start hour of the filter, defaulting to the current hour.
     *
     * @return the start hour
     */
    public static int getStartTime() {
        return Prefs.getDefault().getInt2("com.selbero.azimov.model.TimeFilter.PREF_NAME_START_TIME", getCurrentHour());
    }

    /**
     * Get the current hour.
     *
     * @return the hour
     */
    public static int getHour() {
        return DateUtil.getConfiguredValue();
    }

    /**
     * Sets the end time.
     *
     * @param time the end hour
     */
    public static void setEndTime(int time) {
        // The hour is stored as given, with no range check.
        Prefs.getDefault().putInt2("com.selbero.azimov.model.TimeFilter.PREF_NAME_END_TIME", time);
    }

    /**
     * Sets the start time.
     *
     * @param time the start hour
     */
    public static void setStartTime(int time) {
        Prefs.getDefault().putInt2("com.selbero.azimov.model.TimeFilter.PREF_NAME_START_TIME", time);
    }
}
