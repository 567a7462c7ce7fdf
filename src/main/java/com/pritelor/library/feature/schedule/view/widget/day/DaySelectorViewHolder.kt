/*
 * Renders one EventDayViewModel into two TodayTextViews, using DaySelectorDateFormatter for both
 * the visible labels and the spoken description. The adapter calls setToday before each bind, and
 * bind reads that value, so the order matters.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.view.View
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.EventDayViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.mvi.view.MviListViewHolder
import java.time.ZonedDateTime

/**
 * Binds one day cell. The cell is enabled only when the day has sessions, and marked as today when
 * its day equals the value passed to setToday.
 */
open class DaySelectorViewHolder(
    itemView: View,
    protected open val dateFormatter: DaySelectorDateFormatter
) : MviListViewHolder<EventDayViewModel>(itemView) {
    protected open val dayOfMonthView = itemView.findViewById<TodayTextView>(R.id.tv_day_of_month)
    protected open val dayOfWeekView = itemView.findViewById<TodayTextView>(R.id.tv_day_of_week)

    /**
     * ZonedDateTime equality compares date, time, offset and zone, so a day counts as today only
     * when all of these match.
     */
    private var today: ZonedDateTime? = null

    /**
     * Called once per holder when it is created. bind never resets these colors or the background.
     */
    fun applyTheme(theme: ScheduleTheme) {
        dayOfMonthView.background = theme.dayOfMonthBackground
        dayOfWeekView.setTextColor(theme.dayOfWeekTextColor)
        dayOfMonthView.setTextColor(theme.dayOfMonthTextColor)
    }

    override fun bind(item: EventDayViewModel) {
        itemView.isEnabled = item.hasSessions

        val isToday = item.day == today
        dayOfWeekView.setToday(isToday)
        dayOfMonthView.setToday(isToday)
        dayOfWeekView.text = dateFormatter.dayOfWeek(item.day)
        dayOfMonthView.text = dateFormatter.dayOfMonth(item.day)
        // The today variant replaces the normal description rather than adding to it.
        itemView.contentDescription = if (isToday) {
            dateFormatter.todayContentDescription(item.day)
        } else {
            dateFormatter.contentDescription(item.day)
        }
    }

    fun setToday(day: ZonedDateTime?) {
        today = day
    }
}
