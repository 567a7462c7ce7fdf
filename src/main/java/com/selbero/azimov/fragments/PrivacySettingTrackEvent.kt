/*
 * Reports a privacy setting change as an event that carries both booleans given at construction,
 * under "enabled" and "user_tracking".
 */
package com.selbero.azimov.fragments

import com.pritelor.analytics2.domain.TrackEvent

class PrivacySettingTrackEvent(
    private val enabled: Boolean,
    private val userTracking: Boolean
) : TrackEvent {

    override val name: String
        get() = "privacy_setting_update.v1"

    /**
     * Rebuilt on each read, and both keys are always present.
     */
    override val attributes: Map<String, Any?>
        get() = mutableMapOf<String, Any?>().also {
            it["enabled"] = enabled
            it["user_tracking"] = userTracking
        }

}
