/*
 * An action type defined only by its name; equal names compare equal.
 */
package com.pritelor.library.feature.schedule.actions

import com.pritelor.actions.api.ActionType

data class LinkActionType(override val name: String) : ActionType
