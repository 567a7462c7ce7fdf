/*
 * Wraps an action and its view style in an ActionElementViewDefinition, and is internal, so only
 * this module can call it.
 */
package com.pritelor.actions.api.view.element

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition

internal fun createViewDefinition(action: ActionModel, actionViewStyle: ActionViewStyle) =
        ActionElementViewDefinition(action, actionViewStyle)
