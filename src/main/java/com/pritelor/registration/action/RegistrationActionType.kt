/*
 * Identifies the registration action to the actions framework by the name registration.
 */
package com.pritelor.registration.action

import com.pritelor.actions.api.ActionType

object RegistrationActionType : ActionType {
  override val name: String = "registration"
}
