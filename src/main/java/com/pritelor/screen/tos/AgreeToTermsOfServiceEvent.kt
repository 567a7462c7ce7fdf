/*
 * Analytics event sent when the user accepts the terms of service, carrying the accepted link as
 * "tosUrl".
 */
package com.pritelor.screen.tos

import android.net.Uri
import com.pritelor.analytics2.domain.TrackEvent

internal class AgreeToTermsOfServiceEvent(tosUri: Uri) : TrackEvent {
    override val name = "tos_accepted.v1"
    override val attributes: Map<String, Any>
        get() = properties
    private val properties = mapOf("tosUrl" to tosUri)
}
