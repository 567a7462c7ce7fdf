/*
 * Claims rendering of an action only once it has reached Success. It then shows the success
 * message as a long toast when the message is non-empty, and hands the action back through the
 * callback.
 */
package com.pritelor.reminders.action.view

import android.app.Activity
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.reminders.action.ReminderActionState
import com.pritelor.reminders.action.data.ReminderActionModel
import com.pritelor.reminders.action.domain.ReminderActionConfig
import com.pritelor.reminders.feature.semantics.ReminderSemantics
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.util.alert.IAlertBuilder

open class ReminderActionTakeOverRender(
    private val config: ReminderActionConfig,
    private val semantics: ReminderSemantics
) : ActionTakeOverRender<ReminderActionModel> {

    override fun shouldTakeOver(action: ReminderActionModel) = action.state is ReminderActionState.Success

    override fun takeOver(activity: Activity, action: ReminderActionModel, callback: (ReminderActionModel) -> Unit) {
        // The interface's default takeOver runs first, before any toast is shown.
        super.takeOver(activity, action, callback)
        // This repeats the shouldTakeOver check, so a non-Success action passed in directly
        // produces no toast and no callback.
        if (action.state is ReminderActionState.Success) {
            showSuccess(action, action.state, callback)
        }
    }

    protected open fun showSuccess(action: ReminderActionModel, state: ReminderActionState.Success, callback: (ReminderActionModel) -> Unit) {
        if (!state.message.isNullOrEmpty()) {
            AlertUtil.createToast()
                .setMessage(state.message)
                .setDuration(IAlertBuilder.Duration.LONG)
                .show()
        }
        // The callback runs whether or not a toast was shown.
        callback.invoke(action)
    }
}
