/*
 * Builds a horizontal day cell showing the weekday abbreviation, the day of the month and the
 * month abbreviation. Each label takes a typeface style from a Theme integer resource and its size
 * and color from the themer. Compact themers upper-case the weekday and month labels. The full
 * date, formatted in the configured time zone, becomes the content description. The view is built
 * with Controller's application context rather than a caller-supplied one.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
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
 * The default styled day view.
 */
public class CalendarDayMiddleView extends LinearLayout {

    /**
     * Constructor.
     *
     * @param date   the date to show.
     * @param themer the theme to use.
     */
    public CalendarDayMiddleView(Calendar date, CalendarDayThemer themer) {
        super(Controller.getAppContext());
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        Context context = Controller.getAppContext();
        LayoutInflater.from(context).inflate(R.layout.p2, this, true);

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView weekday = findViewById(R.id.t7);
        TextView calendarDate = findViewById(R.id.s7);
        TextView calendarMonth = findViewById(R.id.y7);

        CustomFont cf = CustomFont.getInstance(context);
        final int calendarWeekdayTypeId = Theme.getIntResource(R.integer.g);
        cf.applyTypefaceStyle(weekday, calendarWeekdayTypeId, true);

        final int calendarDateTypeId = Theme.getIntResource(R.integer.f);
        cf.applyTypefaceStyle(calendarDate, calendarDateTypeId, true);

        final int calendarMonthTypeId = Theme.getIntResource(R.integer.h);
        cf.applyTypefaceStyle(calendarMonth, calendarMonthTypeId, true);

        // These fields are read in the Calendar's own time zone, while the content description is
        // formatted in the configured zone, so the two can differ near midnight.
        int nd = date.get(Calendar.DATE);
        int day = date.get(Calendar.DAY_OF_WEEK);
        // MONTH is zero-based, matching the index order of getShortMonths; MONTH 0 selects the
        // first short month name.
        int month = date.get(Calendar.MONTH);

        // getShortWeekdays is indexed by DAY_OF_WEEK (1 = Sunday through 7 = Saturday) with an
        // empty slot 0; example: Monday gives 2, which is "Mon" in an English locale.
        String[] shortDays = new DateFormatSymbols().getShortWeekdays();
        String currentDayLabel = shortDays[day];
        if (themer.isCompact()) {
            // toUpperCase uses the default locale.
            currentDayLabel = currentDayLabel.toUpperCase();
        }

        themer.applyTextSize(R.dimen.u, weekday);
        themer.applyTextColor(weekday);
        weekday.setText(currentDayLabel);

        // date
        calendarDate.setText(String.valueOf(nd));
        themer.applyTextSize(R.dimen.x, calendarDate);
        themer.applyTextColor(calendarDate);

        // month
        String value = new DateFormatSymbols().getShortMonths()[month];
        if (themer.isCompact()) {
            value = value.toUpperCase();
        }
        themer.applyTextColor(calendarMonth);
        themer.applyTextSize(R.dimen.w, calendarMonth);
        calendarMonth.setText(value);

        // Gives screen readers one full date in place of the three separate labels.
        setContentDescription(DateUtil.createConfiguredFormat(DateUtil.getConfiguredTimeZone())
                .format(date.getTime()));

        // finalize
        themer.applyBackground(this);
    }
}
