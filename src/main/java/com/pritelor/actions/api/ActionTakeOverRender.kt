package com.pritelor.actions.api

import android.app.Activity

/**
 * Takes over the screen for an action state that needs the user (a message, a dialog, a login).
 */
interface ActionTakeOverRender<M : ActionModel> {

    /**
     * Whether this action state needs the take-over.
     */
    fun shouldTakeOver(action: M): Boolean

    /**
     * Shows the take-over for the action; [callback] receives the action to continue with.
     * Implementations show their own take-over after calling this.
     */
    fun takeOver(activity: Activity, action: M, callback: (action: M) -> Unit) {
    }
}
