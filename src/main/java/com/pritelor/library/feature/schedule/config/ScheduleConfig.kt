package com.pritelor.library.feature.schedule.config

/**
 * The schedule's settings.
 */
interface ScheduleConfig {
    /**
     * The event's time zone id (e.g. "Europe/Paris"); times are shown in it.
     */
    val timeZoneId: String

    /**
     * Whether My Agenda shows gap items where sessions were filtered out.
     */
    val gapsEnabled: Boolean

    /**
     * Whether the My Agenda page carries the login state (to show the login prompt).
     */
    val showAuthState: Boolean

    val personalGoalsEnabled: Boolean

    /**
     * JSON object with "primary" and "secondary" arrays of action type names.
     */
    fun actionLayoutJson(): String
}
