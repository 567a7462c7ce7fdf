/*
 * Pairs a registration with its current action state for the actions framework.
 */
package com.pritelor.registration.action.data

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.registration.action.RegistrationActionState
import com.pritelor.registration.action.RegistrationActionType
import com.pritelor.registration.api.Registration

data class RegistrationActionModel(
  val registration: Registration,
  val state: RegistrationActionState
) : ActionModel {
  /**
   * Set from the registration at construction. Because it lies outside the primary constructor, it
   * is excluded from equals and hashCode.
   */
  override val identifier: ObjectIdentifier = registration.objectIdentifier
  override val type: ActionType = RegistrationActionType
}
