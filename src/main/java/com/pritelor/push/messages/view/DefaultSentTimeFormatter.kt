/*
 * Turns the gap between a sent date and a given current time into two texts: one is shown, and the
 * other is set as the content description. It uses the first of minutes, hours, days or weeks
 * whose count is under its limit. The fixed texts are read once at construction, and the counted
 * ones are read from the Resources on each call.
 */
package com.pritelor.push.messages.view

import android.content.res.Resources
import com.selbero.azimov.R
import java.util.Date
import java.util.concurrent.TimeUnit

open class DefaultSentTimeFormatter(private val resources: Resources) : SentTimeFormatter {
    protected open val displayLessThanMinute: String = resources.getString(R.string.T7)
    protected open val audibleLessThanMinute: String = resources.getString(R.string.R7)
    protected open val displayMoreThanYear: String = resources.getString(R.string.S7)
    protected open val audibleMoreThanYear: String = resources.getString(R.string.Q7)
    /**
     * Quantity both picks the plural form and fills the format argument.
     */
    protected open fun getQuantityText(resId: Int, quantity: Int): String {
        return resources.getQuantityString(resId, quantity, quantity)
    }

    // Formats the elapsed time in the largest whole unit, up to weeks; older messages get a fixed text
    override fun format(date: Date, currentTime: Long): FormattedTimeSent {
        val sentTime = currentTime - date.time
        // Each unit truncates: 90 minutes gives minutes 90, then hours 1, and a future date gives
        // a negative count and the under-a-minute texts.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(sentTime).toInt()

        if (minutes < 1) {
            return FormattedTimeSent(displayLessThanMinute, audibleLessThanMinute)
        }
        if (minutes < 60) {
            return FormattedTimeSent(
                getQuantityText(R.plurals.n, minutes),
                getQuantityText(R.plurals.j, minutes)
            )
        }

        val hours = TimeUnit.MILLISECONDS.toHours(sentTime).toInt()
        if (hours < 24) {
            return FormattedTimeSent(
                getQuantityText(R.plurals.m, hours),
                getQuantityText(R.plurals.i, hours)
            )
        }

        val days = TimeUnit.MILLISECONDS.toDays(sentTime).toInt()
        if (days < 7) {
            return FormattedTimeSent(
                getQuantityText(R.plurals.l, days),
                getQuantityText(R.plurals.h, days)
            )
        }

        // Day 364 gives weeks 52, so from there on the fixed texts apply.
        val weeks = days / 7
        if (weeks < 52) {
            return FormattedTimeSent(
                getQuantityText(R.plurals.o, weeks),
                getQuantityText(R.plurals.k, weeks)
            )
        }

        return FormattedTimeSent(displayMoreThanYear, audibleMoreThanYear)
    }
}
