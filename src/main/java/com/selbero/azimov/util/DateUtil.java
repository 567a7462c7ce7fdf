package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;


import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date utilities for handling date/time associated with this system.
 */
public class DateUtil {
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own. 'Z' is a literal here, so
     * the input is read as UTC rather than parsed as an offset.
     */
    private static final ThreadLocal<SimpleDateFormat> isoDateFormat =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                    fmt.setTimeZone(getUtcTimeZone());
                    return fmt;
                }
            };
    private static final ThreadLocal<SimpleDateFormat> zoneNameFormat =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    // Uses the device default zone and locale.
                    return new SimpleDateFormat("z");
                }
            };
    private static final ThreadLocal<SimpleDateFormat> configuredZoneNameFormat =
            new ThreadLocal<SimpleDateFormat>() {
                // The zone is reapplied on every get, so a configuration change reaches formatters
                // already cached on each thread.
                @Override
                public SimpleDateFormat get() {
                    SimpleDateFormat fmt = super.get();
                    fmt.setTimeZone(getConfiguredTimeZone());
                    return fmt;
                }

                @Override
                protected SimpleDateFormat initialValue() {
                    return new SimpleDateFormat("z");
                }
            };


    /**
     * Any failure, including null input, is logged and gives null.
     */
    public static Date parseIso8601(String iso) {
        try {
            return isoDateFormat.get().parse(iso);
        } catch (Throwable t) {
            Log.errorWithThrowable("DateUtil",
                    "datetimeFromIso8601( " + ((iso == null) ? "NULL" : iso) + " )", t);
        }
        return null;
    }

    public static Date parseUtcDateTime(String time) {
        try {
            return utcDateTimeFormat.get().parse(time);
        } catch (Throwable t) {
            Log.errorWithThrowable("DateUtil",
                    ".datetime_from_utc( " + ((time == null) ? "NULL" : time) + " )", t);
        }
        return null;
    }

    /**
     * Create a formatter for a specific timezone
     *
     * @param context  the context to use
     * @param timeZone the timezone
     * @return the created formatter
     */
    public static SimpleDateFormat createFormatForZone(final Context context,
                                                       final TimeZone timeZone) {
        // The pattern comes from resources and uses the default locale.
        final SimpleDateFormat format = new SimpleDateFormat(
                context.getString(R.string.R3));
        format.setTimeZone(timeZone);
        return format;
    }

    public static SimpleDateFormat createDateFormat(final TimeZone timeZone) {
        final SimpleDateFormat format =
                new SimpleDateFormat(Controller.getAppContext().getString(R.string.S3));
        format.setTimeZone(timeZone);
        return format;
    }

    public static SimpleDateFormat createTimeFormat(final TimeZone timeZone) {
        final SimpleDateFormat format =
                new SimpleDateFormat(Controller.getAppContext().getString(R.string.T3));
        format.setTimeZone(timeZone);
        return format;
    }

    public static SimpleDateFormat createDateTimeFormat(final TimeZone timeZone) {
        final SimpleDateFormat format =
                new SimpleDateFormat(Controller.getAppContext().getString(R.string.U3));
        format.setTimeZone(timeZone);
        return format;
    }

    /**
     * Format the date in the configured time zone with the configured day header format
     *
     * @param date the date to use
     * @return the header string
     */
    public static String formatInConfiguredZone(Date date) {
        SimpleDateFormat f = new SimpleDateFormat(CONFIG.getFavoritesEventsDayHeader());
        f.setTimeZone(getConfiguredTimeZone());
        return f.format(date);
    }

    /**
     * Format the date in UTC with the given format
     *
     * @param date   the date to format
     * @param format the required format
     * @return the formatted string, or null on failure
     */
    public static String formatUtc(final Date date, final String format) {
        try {
            // Locale.US keeps the digits ASCII. A null date or a bad pattern is logged and gives
            // null.
            SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
            f.setTimeZone(getUtcTimeZone());
            return f.format(date);
        } catch (Throwable t) {
            Log.errorWithThrowable("DateUtil",
                    "getDateStringFromDateTime( " + ((date == null) ? "NULL" : date) + " )", t);
        }
        return null;
    }

    private static final ThreadLocal<SimpleDateFormat> utcDateTimeFormat =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    fmt.setTimeZone(getUtcTimeZone());
                    return fmt;
                }
            };

    public static String formatUtcDateTime(Date date) {
        // Null in, null out, with nothing logged.
        return date == null ? null : utcDateTimeFormat.get().format(date);
    }

    /**
     * Get the time of the date in the new time zone, if it differs from the old time zone
     *
     * @param date        the date to format
     * @param oldTimeZone the old time zone
     * @param newTimeZone the new time zone
     * @return the time in the new time zone followed by a space, or an empty string if both times match
     */
    public static String zoneChangeLabel(Date date, TimeZone oldTimeZone,
                                         TimeZone newTimeZone) {
        // Compares the formatted text, not the offsets. If both zones show "10:00" the result is
        // ""; if the new zone shows "11:00" it is "11:00 ".
        String txt = DateUtil.createTimeFormat(oldTimeZone).format(date);
        String resolved = DateUtil.createTimeFormat(newTimeZone).format(date);
        return txt.equals(resolved) ? "" : resolved + " ";
    }

    public static TimeZone defaultTimeZone;
    public static Integer defaultRawOffset;

    /**
     * Get the current date time
     *
     * @return the current date time
     */
    public static Date now() {
        return new Date();
    }

    /**
     * Get the cached default time zone
     *
     * @return the cached default time zone
     */
    public static TimeZone getDefaultTimeZone() {
        // Cached until reset, so later device zone changes are not seen before then.
        if (defaultTimeZone == null) {
            defaultTimeZone = TimeZone.getDefault();
        }
        return defaultTimeZone;
    }

    /**
     * Get the default raw offset
     *
     * @return the raw offset
     */
    public static int getDefaultRawOffset() {
        if (defaultRawOffset == null) {
            // The raw offset excludes daylight saving.
            defaultRawOffset = getDefaultTimeZone().getRawOffset();
        }
        return defaultRawOffset;
    }

    /**
     * Get the current zone name according to the current system
     * clock and device default time zone
     *
     * @return the name of the current zone
     */
    public static String currentZoneName() {
        return zoneNameFormat.get().format(new Date());
    }


    private static String cachedZoneId;
    private static TimeZone cachedTimeZone;

    /**
     * Get the configured time zone.
     * <p/>
     * If this is not set, default to UTC
     *
     * @return the configured time zone
     */
    public static synchronized TimeZone getConfiguredTimeZone() {
        // The configuration is read on every call; a null or empty value falls back to UTC.
        String zoneId = CONFIG.getDefaultTimezone();
        // default to UTC if not configured
        if (TextUtils.isEmpty(zoneId)) {
            zoneId = "UTC";
        }
        // The zone is rebuilt only when the configured ID differs from the cached one.
        if (cachedTimeZone == null || cachedZoneId == null || !zoneId.equals(cachedZoneId)) {
            cachedZoneId = zoneId;
            cachedTimeZone = TimeZone.getTimeZone(zoneId);
        }
        return cachedTimeZone;
    }

    public static Integer rawOffset;

    /**
     * Get the cached raw offset of the configured time zone
     *
     * @return the raw offset
     */
    public static int getConfiguredRawOffset() {
        // Cached separately from the zone, so it is refreshed only by reset, not when the
        // configured zone ID changes.
        if (rawOffset == null) {
            rawOffset = getConfiguredTimeZone().getRawOffset();
        }
        return rawOffset;
    }

    /**
     * Get the current zone name in the configured time zone.
     * Compare to {@link #currentZoneName()}
     *
     * @return the configured time zone label
     */
    public static String currentConfiguredZoneName() {
        return configuredZoneNameFormat.get().format(new Date());
    }

    /**
     * Get the day start for schedule views
     *
     * @return the day start hour
     */
    public static int getConfiguredValue() {
        return CONFIG.getScheduleHourDayStart();
    }

    /**
     * Create a calendar like format string
     *
     * @param timeZone the time zone to use
     * @return the simple date format
     */
    public static SimpleDateFormat createConfiguredFormat(final TimeZone timeZone) {
        SimpleDateFormat formatter =
                new SimpleDateFormat(CONFIG.getScheduleCalendarFullFormat(), Locale.getDefault());
        formatter.setTimeZone(timeZone);
        return formatter;
    }

    /**
     * Reset the cached time zone data and recompute the raw offsets
     */
    public static synchronized void reset() {
        // Every cache is cleared before the offsets are recomputed, so they are rebuilt from fresh
        // zones rather than the stale ones.
        defaultTimeZone = null;
        defaultRawOffset = null;
        cachedTimeZone = null;
        cachedZoneId = null;
        rawOffset = null;
        getDefaultRawOffset();
        getConfiguredRawOffset();
    }

    public static TimeZone getUtcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    /**
     * Whether to use 24 hour time, either forced by configuration or from the device setting
     *
     * @param context the app context to use
     * @return true if 24 hour format is used
     */
    public static boolean is24HourFormat(Context context) {
        // The configuration flag overrides the device setting.
        return CONFIG.isForceTime24Hours() || DateFormat.is24HourFormat(context);
    }

    /**
     * Fluent date builder for constructing dates.
     */
    public static class DateBuilder {
        private final Date date;

        /**
         * The date may be null. Then toIso8601 logs and returns null, and toUtcDateTime returns
         * null.
         */
        private DateBuilder(Date date) {
            this.date = date;
        }

        public static DateBuilder of(Date date) {
            return new DateBuilder(date);
        }

        public static DateBuilder fromIso8601(String iso) {
            return new DateBuilder(DateUtil.parseIso8601(iso));
        }

        public static DateBuilder now() {
            return DateBuilder.of(DateUtil.now());
        }

        public static DateBuilder fromUtc(String utc) {
            return new DateBuilder(DateUtil.parseUtcDateTime(utc));
        }

        public Date getDate() {
            return date;
        }

        public String toIso8601() {
            return DateUtil.formatIso8601Utc(date);
        }

        public String toUtcDateTime() {
            return DateUtil.formatUtcDateTime(date);
        }
    }

    /**
     * Whether the two dates are the same day, ignoring the time.
     *
     * @param d1 the first date
     * @param d2 the second date
     * @return true if {@code d1} and {@code d2} are the same date
     */
    public static boolean isSameDay(Date d1, Date d2) {
        // Uses the device default zone, so 23:30 and 00:30 the next morning are different days
        // even if they fall on one day in UTC.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(d1);
        cal2.setTime(d2);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Format a date as ISO 8601 UTC (yyyy-MM-dd'T'HH:mm:ss'Z').
     *
     * @param date the date to format
     * @return ISO 8601 formatted UTC date string
     */
    public static String formatIso8601Utc(Date date) {
        // A new formatter is built on each call, so the shared thread-local one is not used here.
        return DateUtil.formatUtc(date, "yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

}
