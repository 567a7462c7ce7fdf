package com.pritelor.reminders.action.domain

/**
 * The timeframe is passed as text into the set-success message.
 */
interface ReminderActionConfig {

    /**
     * default reminder timeframe
     */
    val defaultTimeframe: Long
}
