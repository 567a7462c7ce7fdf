/*
 * Supplies the texts for the registration drop/swap confirmation and the conflict alerts. Each
 * method asks Settings for a configurable key and falls back to a bundled string resource when the
 * setting is not provided. The class keeps no state, so every call repeats the lookup.
 */
package com.pritelor.registration.feature.semantics

import com.pritelor.feature.registration.R
import com.selbero.azimov.Settings

/**
 * Implementation of the default semantics
 */
class DefaultRegistrationSemantics : RegistrationSemantics {

    /**
     * Key and fallback resource are paired per text; changing one without the other lets
     * configured and default wording drift apart.
     */
    override fun dropSwapConfirmationConfirmButton(): String = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_dropswap_confirmation_confirm_button",
        R.string.registration_dropswap_confirmation_confirm_button
    )

    override fun conflictMandatoryAlertMessage(): String = Settings.getStringOrDefaultResource(
        "SEMANTIC_local_registration_conflict_mandatory_alert_message",
        R.string.local_registration_conflict_mandatory_alert_message
    )

    /**
     * Falls back to the shared generic ok resource, not to a message-specific one.
     */
    override fun conflictLockAlertConfirmButton(): String = Settings.getStringOrDefaultResource(
        "SEMANTIC_local_registration_conflict_lock_alert_confirm_button",
        R.string.ok
    )

    override fun dropSwapConfirmationTitle(): String = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_dropswap_confirmation_title",
        R.string.registration_dropswap_confirmation_title
    )

    override fun dropSwapConfirmationMessage(): String = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_dropswap_confirmation_message",
        R.string.registration_dropswap_confirmation_message
    )

    /**
     * The lock alert keys use the same prefix as the mandatory conflict message.
     */
    override fun conflictLockAlertTitle(): String = Settings.getStringOrDefaultResource(
        "SEMANTIC_local_registration_conflict_lock_alert_title",
        R.string.local_registration_conflict_lock_alert_title
    )

    override fun conflictLockAlertMessage(): String = Settings.getStringOrDefaultResource(
        "SEMANTIC_local_registration_conflict_lock_alert_message",
        R.string.local_registration_conflict_lock_alert_message
    )

    override fun dropSwapConfirmationCancelButton(): String = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_dropswap_confirmation_cancel_button",
        R.string.registration_dropswap_confirmation_cancel_button
    )

}
