package com.selbero.azimov.builders;

import android.text.format.DateUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ArrayUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Relative date formatter, performs formatting a date/time as a number +
 * whatever accepted units (from dates to hours to mins, and so on). The
 * intended use for such a class is not for scheduling/calendar use (since it
 * lacks accuracy) but instead for showing dates in human-readable text
 * relative to a reference time.
 */
public class RelativeDateFormatter {

    /**
     * Intervals (meaning such as days, hours, etc) used for time delta
     * comparison
     */
    public static enum DateInterval {

        /**
         * NOW and TIMESTAMP are skipped when walking intervals. NOW has a quantity of 0 and
         * TIMESTAMP has no plural resource.
         */
        NOW     (0,                     com.selbero.azimov.R.plurals.e),
        MINUTES (DateUtils.MINUTE_IN_MILLIS, com.selbero.azimov.R.plurals.f),
        HOURS   (DateUtils.HOUR_IN_MILLIS,   com.selbero.azimov.R.plurals.d),
        DAYS    (DateUtils.DAY_IN_MILLIS,    com.selbero.azimov.R.plurals.a),
        /**
         * Both values are -1 and never reach countIntervals or formatQuantity, because format
         * branches on TIMESTAMP first.
         */
        TIMESTAMP(-1, -1);

        private final long timeInMillis;
        private final int pluralString;

        /**
         * Constructor
         *
         * @param timeInMillis time interval in milliseconds
         */
        private DateInterval(long timeInMillis, int pluralStringId) {
            this.timeInMillis = timeInMillis;
            this.pluralString = pluralStringId;
        }
    }

    /**
     * Builder for relative date formatter
     */
    public static class Builder {

        public RelativeDateFormatter build() {
            return new RelativeDateFormatter(this);
        }

        /**
         * No setter exists, so built formatters always fall back to DateInterval.values().
         */
        private DateInterval[] intervals;
        /**
         * Must be set: pickInterval reads limit.timeInMillis on every call.
         */
        private DateInterval limit;

        public Builder setLimit(DateInterval limit) {
            this.limit = limit;
            return this;
        }

        /**
         * The timestamp of reference, the timestamp to which time deltas are
         * calculated
         */
        private long referenceTime;

        /**
         * Defaults to 0 when not set.
         */
        public Builder setReferenceTime(long referenceTime) {
            this.referenceTime = referenceTime;
            return this;
        }

        /**
         * Format of the date, used for upper bounds when the earlier limit is reached
         */
        private DateFormat dateFormat;

        public Builder setDateFormat(DateFormat dateFormat) {
            this.dateFormat = dateFormat;
            return this;
        }
    }

    /**
     * Intervals used in this date formatter, mis-defined intervals will result
     * in undefined formatting
     */
    private DateInterval[] intervals;

    /**
     * Limit interval, where time is no longer represented in numerical form, and
     * is instead represented with a timestamp.
     */
    private DateInterval limit;

    /**
     * The format used for the limit, when the {@code limit} is reached
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * The reference time, assuming no timezone
     */
    private long referenceTime = 0;

    /**
     * Constructor
     */
    RelativeDateFormatter(Builder builder) {
        this.intervals = builder.intervals;
        this.limit = builder.limit;
        // keep the default format when the builder has none
        if (builder.dateFormat != null)
            this.dateFormat = builder.dateFormat;
        this.referenceTime = builder.referenceTime;

        // The default keeps declaration order, smallest interval first, which the walk in
        // pickInterval relies on.
        if (this.intervals == null)
            this.intervals = DateInterval.values();
    }

    /**
     * Format a quantity of the given interval, we'll use the plurality of the interval to say the correct
     * word
     *
     * @param quantity number of intervals; negative quantities get a prefix, others a suffix,
     *                 and {@link DateInterval#NOW} gets neither
     * @return the format string
     */
    private String formatQuantity(int quantity, DateInterval interval) {
        // The plural form is chosen from the signed quantity, but the absolute value is what gets
        // formatted.
        String formatted = Controller.getInstance().getResources().getQuantityString(interval.pluralString, quantity, (quantity < 0) ? -quantity : quantity);

        // Negative quantities (timestamp before the reference) get the prefix string. Zero and
        // positive quantities get the suffix.
        if (interval != DateInterval.NOW) {
            if (quantity < 0)
                formatted = Controller.getInstance().getString(R.string.z5) + " " + formatted;
            else
                formatted = formatted + " " + Controller.getInstance().getString(R.string.v0);
        }

        return formatted;
    }

    /**
     * Format the reference time as a date
     *
     * @return the formatted reference time
     */
    private String formatReferenceTime() {
        return this.dateFormat.format(new Date(referenceTime));
    }

    /**
     * Pick the interval used to express the given delta, or
     * {@link DateInterval#TIMESTAMP} when the delta reaches the limit
     */
    private DateInterval pickInterval(long delta) {
        // ignore direction, only account for magnitude
        if (delta < 0)
            delta = -delta;

        // For example, with limit DAYS any delta of 86,400,000 ms or more, in either direction,
        // becomes a timestamp.
        if (delta >= limit.timeInMillis)
            return DateInterval.TIMESTAMP;

        // walk the intervals, remembering the last one that fits
        DateInterval forward = DateInterval.NOW;
        DateInterval[] intervals;

        // calculate the appropriate order of intervals
        if (delta > 0) intervals = this.intervals;
        else {
            DateInterval[] reversed = this.intervals.clone();
            ArrayUtil.reverse(reversed);
            intervals = reversed;
        }

        // For 2 h 30 m: MINUTES gives 150, so the walk moves on; HOURS gives 2; DAYS gives 0, so
        // HOURS is returned. Integer division means 90 s counts as 1 minute.
        for (DateInterval interval : intervals) {
            if (interval == DateInterval.NOW || interval == DateInterval.TIMESTAMP) {
                continue;
            }

            // check the current interval
            float quantity = delta / interval.timeInMillis;

            // if delta is lower than the interval, we pick
            // the previous interval
            if (quantity < 1)
                return forward;

            // otherwise, move forward
            forward = interval;
        }

        // Reached when the delta passes every interval without hitting the limit, so the largest
        // one is used.
        return forward;
    }

    /**
     * Calculate the number of intervals given a delta
     *
     * @param delta delta in millis
     * @return the number of intervals if the interval did not exceed the limit, -1
     * if the interval does not exist
     */
    private long countIntervals(long delta, DateInterval interval) {
        // A null interval gives -1, and NOW always counts as 0.
        if (interval == null)
            return -1;
        else if (interval == DateInterval.NOW)
            return 0;

        // Truncates toward zero and keeps the sign: -2.5 h counts as -2 hours.
        return delta / interval.timeInMillis;
    }

    /**
     * Perform formatting of a timestamp relative to the reference time.
     *
     * @param timestamp the time of the event to which to perform relative
     *                  time-ago formatting
     * @return the text representation
     */
    public String format(long timestamp) {
        // calculate (signed) delta
        // positive delta indicates the timestamp is after the reference
        // negative delta indicates the timestamp is before the reference

        long delta = timestamp - referenceTime;

        DateInterval interval = this.pickInterval(delta);
        String formatted;

        if (interval != DateInterval.TIMESTAMP) {
            // The cast to int holds because the delta is below the limit, for example under one
            // day in minutes.
            int quantity = (int) countIntervals(delta, interval);
            formatted = formatQuantity(quantity, interval);
        } else
            formatted = formatReferenceTime();

        return formatted;
    }

}
