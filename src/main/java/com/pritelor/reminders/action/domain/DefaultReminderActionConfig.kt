/*
 * Reads the default reminder timeframe from Settings on every access, passing 5 as the fallback.
 */
package com.pritelor.reminders.action.domain

import com.selbero.azimov.Settings

internal class DefaultReminderActionConfig : ReminderActionConfig {

    override val defaultTimeframe: Long
        get() = Settings.getLong("CONFIG_action_reminder_default_timeframe", 5)
}
