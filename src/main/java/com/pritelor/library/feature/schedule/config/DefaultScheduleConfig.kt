package com.pritelor.library.feature.schedule.config

import com.pritelor.config.CONFIG
import com.selbero.azimov.Settings
import java.time.ZoneId

/**
 * Reads every value from Settings on each access.
 */
open class DefaultScheduleConfig : ScheduleConfig {

    /**
     * The event's configured default time zone; the device's zone when none is configured.
     */
    override val timeZoneId: String
        get() = CONFIG.getDefaultTimezone()?.takeIf { it.isNotBlank() } ?: ZoneId.systemDefault().id

    override val gapsEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_schedule_agenda_gaps_enabled", true)

    override val showAuthState: Boolean
        get() = Settings.getBoolean("CONFIG_schedule_agenda_show_auth_state", true)

    override val personalGoalsEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_schedule_personal_goals_enabled", false)

    override fun actionLayoutJson(): String =
        Settings.getStringWithDefault("CONFIG_schedule_action_layout", "") ?: ""
}
