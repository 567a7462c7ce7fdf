/*
 * Lists the states a registration action can be in, from unset and loading through success, error
 * and conflict handling.
 */
package com.pritelor.registration.action

import com.pritelor.registration.api.ConflictingRegistrations

sealed class RegistrationActionState {
  object Unset : RegistrationActionState()
  object Toggle : RegistrationActionState()
  object Loading : RegistrationActionState()
  data class Success(val message: String?) : RegistrationActionState()
  data class Error(val reason: Throwable?) : RegistrationActionState()
  data class Conflicted(val conflictingRegistrations: ConflictingRegistrations) : RegistrationActionState()
  /**
   * Carries the same conflict data as Conflicted, but as a distinct state.
   */
  data class ResolveConflict(val conflictingRegistrations: ConflictingRegistrations) : RegistrationActionState()
}
