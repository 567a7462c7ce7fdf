/*
 * Supplies registration texts, an error-code mapping and a conflict-lock flag, all read from
 * Settings. Every text method passes a SEMANTICS_ key and a bundled R.string resource to
 * Settings.getStringOrDefaultResource, so configured text and packaged text go through one call.
 * All methods have bodies in the interface, so an implementing class gets them without overriding
 * any. errorMessageMapping is the only one that reshapes what it reads.
 */
package com.pritelor.registration.action.domain

import com.pritelor.feature.registration.R
import com.selbero.azimov.Settings

interface RegistrationActionConfig {

    /**
     * Copies each key of the configured JSON object into a LinkedHashMap, which keeps the object's
     * key order, and skips keys whose optString value is empty. For example, {"E1":"Full","E2":""}
     * yields {E1=Full}.
     */
    fun errorMessageMapping() : Map<String, String> {
        with(Settings.getJsonObject("SEMANTICS_registration_error_message_mapping")) {
            val map = linkedMapOf<String, String>()

            keys().forEach {
                optString(it, "")
                    .takeIf {
                        it.isNotEmpty()
                    }
                    ?.run {
                        // Here, it is the key from forEach and this is the non-empty value,
                        // because the it from takeIf only lives inside that lambda.
                        map[it] = this
                    }
            }

            return map
        }
    }

    fun loadingMessage() = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_loading",
        R.string.registration_loading
    )

    fun mandatoryText() = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_mandatory",
        R.string.registration_mandatory
    )

    fun registerLabel() = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_register",
        R.string.registration_register
    )

    fun unregisterLabel() = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_unregister",
        R.string.registration_unregister
    )

    fun waitListAvailableMessage() = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_wait_list_available",
        R.string.registration_wait_list_available
    )

    fun waitListedMessage() = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_wait_listed",
        R.string.registration_wait_listed
    )

    fun removeSuccessMessage() = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_remove_success_message",
        R.string.registration_remove_success_message
    )


    fun mandatoryMessage() = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_mandatory_message",
        R.string.registration_mandatory_message
    )

    fun invitedMessage() = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_invited",
        R.string.registration_invited_message
    )

    fun dropSwapSuccessMessage() = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_drop_swap_success_message",
        R.string.registration_drop_swap_success_message
    )

    fun addSuccessMessage() = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_add_success_message",
        R.string.registration_add_success_message
    )

    fun addWaitlistMessage() = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_add_waitlist_message",
        R.string.registration_add_waitlist_message
    )

    fun addWaitlistedMessage() = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_add_waitlisted_message",
        R.string.registration_add_waitlisted_message
    )

    fun failureMessage() = Settings.getStringOrDefaultResource(
        "SEMANTICS_registration_failure_message",
        R.string.registration_failure_message
    )

    /**
     * Reads a boolean flag, with false passed as the default.
     */
    fun isConflictLock() = Settings.getBoolean(
        "CONFIG_local_registration_conflict_lock",
        false
    )
}
