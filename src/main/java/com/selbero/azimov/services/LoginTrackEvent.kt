/*
 * Analytics login event whose only attribute is the authentication source given at construction.
 */
package com.selbero.azimov.services

import com.pritelor.analytics2.domain.TrackEvent

class LoginTrackEvent(
    authSource: String
) : TrackEvent {

    override val name: String
        get() = "login.v1"

    override val attributes: Map<String, Any?> = mapOf(
        "auth_source" to authSource
    )
}
