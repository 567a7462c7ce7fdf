package com.pritelor.actions.api

import com.pritelor.actions.api.view.ActionElementViewDefinition

/**
 * Describes how an action is shown in a given style.
 */
interface ActionViewAdapter<M : ActionModel> {
    fun createViewDefinition(action: M, actionViewStyle: ActionViewStyle): ActionElementViewDefinition
}
