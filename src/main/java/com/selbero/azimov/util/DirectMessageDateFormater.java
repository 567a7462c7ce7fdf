/*
 * Turns a message timestamp into a short label relative to now: the clock time if it falls today,
 * the localized "yesterday" string, a short weekday name if it shares the current week of year, or
 * a yy-MM-dd date otherwise. Every comparison is made against the time returned by dateFactory.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Formats message dates relative to today.
 */
public class DirectMessageDateFormater {


    /**
     * Day Date formatter
     */
    private DateFormat dayDateFormat = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());

    /**
     * Day Time formatter
     */
    private DateFormat timeDateFormat = new SimpleDateFormat("hh-mm a", Locale.getDefault());

    /**
     * Date factory for getting today's date
     */
    private DateFactory dateFactory;

    /**
     * Consttuctor
     */
    public DirectMessageDateFormater() {
        // The default factory reads the system clock on each call, so every format call compares
        // against the current moment.
        this.dateFactory = new DateFactory() {
            @Override
            public Date now() {
                return new Date();
            }
        };
    }

    /**
     * Format the date as a time for today, "yesterday", a weekday within
     * the current week, or a short date otherwise.
     */
    public String formatMessageDate(Date date, Context context) {

        // the formatted date
        String formattedDate = null;

        if (date != null) {

            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(date);

            Calendar dateFactoryCalendar = new GregorianCalendar();
            dateFactoryCalendar.setTime(dateFactory.now());

            int dateFactoryDay = dateFactoryCalendar.get(Calendar.DAY_OF_YEAR);
            int date1Day = calendar.get(Calendar.DAY_OF_YEAR);
            int deltaYear = dateFactoryCalendar.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
            // The leap-year check uses the message's own year. On 1 January the previous day is
            // the last day of that year, which is day 366 in a leap year and day 365 otherwise.
            boolean isDateLeapYear = calendar.isLeapYear(calendar.get(Calendar.YEAR));

            if ((dateFactoryDay == date1Day) && (deltaYear == 0)) {

                formattedDate = timeDateFormat.format(calendar.getTime());

            } else if (((deltaYear == 0) && ((dateFactoryDay - 1) == date1Day)) || (deltaYear == 1 && dateFactoryDay == 1 && date1Day == (isDateLeapYear ? 366 : 365))) {

                // Example: today is 1 January 2024 and the message is from 31 December 2023. Then
                // deltaYear is 1, today's day is 1 and the message day is 365, so the message
                // counts as yesterday.
                formattedDate = context.getString(R.string.yesterday);

            } else if ((dateFactoryCalendar.get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR)) && deltaYear == 0) {
                DateFormatSymbols symbols = DateFormatSymbols.getInstance();
                // getShortWeekdays is indexed by the Calendar DAY_OF_WEEK constants, which start
                // at 1, so the value can be used as an index directly.
                formattedDate = symbols.getShortWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];
            }


            // Catches every date no branch matched, such as an earlier week or an earlier year.
            if (TextUtils.isEmpty(formattedDate)) {
                formattedDate = dayDateFormat.format(calendar.getTime());
            }
        }

        // Null only when the input date is null.
        return formattedDate;
    }

}
