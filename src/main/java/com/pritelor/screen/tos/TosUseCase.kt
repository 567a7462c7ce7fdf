package com.pritelor.screen.tos

import android.net.Uri
import com.pritelor.analytics2.AnalyticsComponent
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.PrefsGlobal

/**
 * Key for the persisted consent flag. Changing it makes every user who already agreed count as not
 * agreed.
 */
private const val PREF_TERMS_OF_SERVICE_ACCEPTED = "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED"

/**
 * Implements the logic for the Terms of Service.
 *
 * @param analytics The analytics component to track events with.
 * @param config Configuration for Terms of Service.
 * @param preferences Preferences used to store tos consent.
 */
open class TosUseCase(
    private val analytics: AnalyticsComponent,
    private val config: TosConfig = TosConfig(),
    private val preferences: Preference = PrefsGlobal.getInstance()
) {

    /**
     * Store the tos acceptance bit and track the event.
     *
     * @param tosUri The Uri for the current tos link.
     */
    open fun agreeToTermsOfService(tosUri: Uri) {
        // The flag is saved before tracking, so consent is kept even if tracking throws.
        preferences.putBoolean2(PREF_TERMS_OF_SERVICE_ACCEPTED, true)
        analytics.analyticsTrackUseCase.trackEvent(AgreeToTermsOfServiceEvent(tosUri))
    }

    /**
     * Revokes ToS consent.
     */
    open fun revokeTermsOfService() {
        // Clears the flag only. No analytics event is sent for revoking.
        preferences.putBoolean2(PREF_TERMS_OF_SERVICE_ACCEPTED, false)
    }

    /**
     * Determines whether Terms of Service are currently pending consent.
     *
     * @return True, if the flag is enabled and consent has not been given.
     */
    open fun isTermsOfServicePending() = config.isTosEnabled() && !preferences.getBoolean2(PREF_TERMS_OF_SERVICE_ACCEPTED, false)
}
