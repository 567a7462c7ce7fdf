/*
 * Builds a vertical day cell with the weekday abbreviation and the day of the month. Each label
 * takes a typeface style from a Theme integer resource and its size and color from the themer.
 * Compact themers upper-case the weekday label, and the full date, formatted in the configured
 * time zone, becomes the content description. The background is applied last through finalize.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.themers.CalendarDayThemer;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.util.DateUtil;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * A short view mode for the calendar.
 */
public class CalendarDayShortView extends LinearLayout {

    /**
     * Field initializers run after the super call but before the rest of the constructor body, so
     * this is set by the time the layout is inflated.
     */
    private Context context = Controller.getAppContext();

    /**
     * Constructor.
     *
     * @param date   the date to show.
     * @param themer the theme to use.
     */
    public CalendarDayShortView(Calendar date, CalendarDayThemer themer) {
        super(Controller.getAppContext());
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        View v = LayoutInflater.from(context).inflate(R.layout.q2, this);
        TextView weekday = v.findViewById(R.id.t7);
        TextView calendarDate = v.findViewById(R.id.s7);

        CustomFont cf = CustomFont.getInstance(context);
        final int calendarWeekdayTypeId = Theme.getIntResource(R.integer.k);
        cf.applyTypefaceStyle(weekday, calendarWeekdayTypeId, true);

        final int calendarDateTypeId = Theme.getIntResource(R.integer.j);
        cf.applyTypefaceStyle(calendarDate, calendarDateTypeId, true);

        // The day number comes from the Calendar's own time zone, while the content description
        // uses the configured zone.
        calendarDate.setText(String.valueOf(date.get(Calendar.DATE)));
        themer.applyTextColor(calendarDate);
        themer.applyTextSize(R.dimen.y, calendarDate);

        int day = date.get(Calendar.DAY_OF_WEEK);
        String[] shortDays = new DateFormatSymbols().getShortWeekdays();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, matching getShortWeekdays, whose slot 0 is empty;
        // example: Saturday gives 7.
        String value = shortDays[day];
        if (themer.isCompact()) {
            value = value.toUpperCase();
        }

        themer.applyTextSize(R.dimen.v, weekday);
        themer.applyTextColor(weekday);
        weekday.setText(value);

        setContentDescription(DateUtil.createConfiguredFormat(DateUtil.getConfiguredTimeZone())
                .format(date.getTime()));

        // The background is set after both labels are themed.
        finalize(themer);
    }

    /**
     * Finalize the day.
     *
     * @param themer the theme to use.
     */
    private void finalize(CalendarDayThemer themer) {
        themer.applyBackground(this);
    }
}
