package com.pritelor.actions

import android.app.Activity
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition

/**
 * Whether the action's state takes over the screen: its provider has a take-over render that
 * wants this state.
 */
fun ActionRegistry.isTakeOverAction(action: ActionModel): Boolean =
    this[action.type]?.takeOverRender?.shouldTakeOver(action) == true

/**
 * Shows the take-over of the action's provider when the action's state wants one; [callback]
 * receives the action to continue with. Returns false, showing nothing, when the action needs no
 * take-over.
 */
fun ActionRegistry.handleAction(activity: Activity, action: ActionModel, callback: (ActionModel) -> Unit): Boolean {
    val render = this[action.type]?.takeOverRender ?: return false
    if (!render.shouldTakeOver(action)) {
        return false
    }
    render.takeOver(activity, action, callback)
    return true
}

/**
 * How the action is shown in the given style, from its provider's view adapter; an empty
 * definition when no provider is registered for its type.
 */
fun ActionRegistry.getViewDefinition(style: ActionViewStyle, action: ActionModel): ActionElementViewDefinition =
    this[action.type]?.viewAdapter?.createViewDefinition(action, style)
        ?: ActionElementViewDefinition(action, style)
