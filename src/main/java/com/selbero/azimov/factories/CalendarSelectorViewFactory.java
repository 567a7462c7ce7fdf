package com.selbero.azimov.factories;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Builds the day tabs of the schedule: with the calendar selector (schedule calendar style
 * "calendar") a tab shows the day of the week over the day of the month, the month being the
 * schedule's title; otherwise a tab shows the short date.
 */
public class CalendarSelectorViewFactory {

    /**
     * Whether the schedule uses the calendar selector.
     */
    public boolean isEnabled() {
        return "calendar".equalsIgnoreCase(CONFIG.getScheduleCalendarStyle());
    }

    /**
     * The tab view of the day the calendar is set to (in the configured time zone).
     */
    public View createView(Calendar calendar) {
        View view = LayoutInflater.from(Controller.getAppContext()).inflate(R.layout.calendar_selector_day, null);
        TextView dayName = view.findViewById(R.id.calendar_day_name);
        TextView dayNumber = view.findViewById(R.id.calendar_day_number);
        Locale locale = Locale.getDefault();
        if (isEnabled()) {
            dayName.setText(format("EEE", calendar, locale));
            dayNumber.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            dayNumber.setVisibility(View.VISIBLE);
        } else {
            dayName.setText(format("EEE d MMM", calendar, locale));
            dayNumber.setVisibility(View.GONE);
        }
        return view;
    }

    private static String format(String pattern, Calendar calendar, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(DateUtil.getConfiguredTimeZone());
        return format.format(calendar.getTime());
    }
}
