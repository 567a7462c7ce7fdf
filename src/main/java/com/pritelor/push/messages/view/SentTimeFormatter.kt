/*
 * Defines how a sent date and current time become texts.
 */
package com.pritelor.push.messages.view

import java.util.Date

interface SentTimeFormatter {
    fun format(date: Date, currentTime: Long): FormattedTimeSent
}
