/*
 * Exposes session-state tuning values read from Settings on each property access, so there is no
 * caching. Defaults are a 900-second starting-soon window, zero start and end offsets, and both
 * status images shown.
 */
package com.pritelor.sessionstates

import com.selbero.azimov.Settings

open class SessionStatesConfig {

    open val startingSoonSeconds: Int
        get() = Settings.getInt(
            "CONFIG_session_state_starting_soon_seconds",
            900
        )

    /**
     * Seconds added to the event end date; a negative value closes the window earlier.
     */
    open val sessionEndOffset: Int
        get() = Settings.getInt(
            "CONFIG_session_state_session_end_offset",
            0
        )

    open val sessionStartOffset: Int
        get() = Settings.getInt(
            "CONFIG_session_state_session_start_offset",
            0
        )

    open val showRegisteredImage: Boolean
        get() = Settings.getBoolean(
            "CONFIG_session_state_show_registered_image",
            true
        )

    open val showWaitlistedImage: Boolean
        get() = Settings.getBoolean(
            "CONFIG_session_state_show_waitlisted_image",
            true
        )
}
