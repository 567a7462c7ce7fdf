package com.pritelor.registration.feature.semantics

/**
 * The texts of registration's dialogs: the drop-and-swap confirmation shown when a new
 * registration overlaps others, and the alerts for overlaps that can't be resolved (a locked or a
 * mandatory session).
 */
interface RegistrationSemantics {
    fun dropSwapConfirmationTitle(): String
    fun dropSwapConfirmationMessage(): String
    fun dropSwapConfirmationConfirmButton(): String
    fun dropSwapConfirmationCancelButton(): String

    fun conflictLockAlertTitle(): String
    fun conflictLockAlertMessage(): String
    fun conflictLockAlertConfirmButton(): String

    fun conflictMandatoryAlertMessage(): String
}
