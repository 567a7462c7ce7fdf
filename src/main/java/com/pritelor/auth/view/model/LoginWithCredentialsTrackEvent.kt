/*
 * Analytics event tracked by the credentials login handler, with a fixed name and an empty
 * attribute map.
 */
package com.pritelor.auth.view.model

import com.pritelor.analytics2.domain.TrackEvent

class LoginWithCredentialsTrackEvent : TrackEvent {
    override val name: String = "tap_login_button_with_credentials.v1"
    override val attributes: Map<String, Any>
        get() = properties
    private val properties: Map<String, Any> = emptyMap()
}
