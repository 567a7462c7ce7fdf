/*
 * Builds four DateTimeFormatters once, from string resources and the default locale at
 * construction time. They render a day's short labels and its spoken content description, with a
 * separate variant for today.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import android.text.format.DateFormat
import com.pritelor.library.feature.schedule.R
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

open class DaySelectorDateFormatter(context: Context) {
    protected open val dayOfWeekFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(context.getString(R.string.day_selector_day_of_week_format_pattern))
    protected open val dayOfMonthFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(context.getString(R.string.day_selector_day_of_month_format_pattern))
    /**
     * getBestDateTimePattern turns the resource skeleton into the field order used by the default
     * locale.
     */
    protected open val contentDescriptionFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(
        DateFormat.getBestDateTimePattern(
            Locale.getDefault(),
            context.getString(R.string.day_selector_content_description_pattern)
        )
    )
    /**
     * String.format inserts that localized pattern into the today resource, so the spoken today
     * text becomes part of a single formatter.
     */
    protected open val contentDescriptionTodayFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(
        context.getString(R.string.day_selector_today_audible_pattern).format(
            DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                context.getString(R.string.day_selector_content_description_pattern)
            )
        )
    )

    open fun contentDescription(day: ZonedDateTime): String {
        return day.format(contentDescriptionFormatter)
    }

    open fun todayContentDescription(day: ZonedDateTime): String {
        return day.format(contentDescriptionTodayFormatter)
    }

    open fun dayOfMonth(day: ZonedDateTime): String {
        return day.format(dayOfMonthFormatter)
    }

    /**
     * trimEnd drops trailing dots, so an abbreviation such as "Mon." is shown as "Mon".
     */
    open fun dayOfWeek(day: ZonedDateTime): String {
        return day.format(dayOfWeekFormatter).trimEnd('.')
    }
}
