/*
 * Marks the registration action active only for models whose registration is wait-listed,
 * registered or mandatory.
 */
package com.pritelor.registration.action

import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.registration.action.data.RegistrationActionModel
import com.pritelor.registration.api.RegistrationStatus

object RegistrationActionActivePredicate : ActionActivePredicate(
  RegistrationActionType,
  {
    arrayOf(RegistrationStatus.WaitListed, RegistrationStatus.Registered, RegistrationStatus.Mandatory)
      .contains(
        (it as? RegistrationActionModel)?.registration?.status ?: false
      )
  }
)
