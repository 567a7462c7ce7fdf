/*
 * Pairs a reminder with its current action state so the actions framework can render and invoke
 * it.
 */
package com.pritelor.reminders.action.data

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.reminders.action.ReminderActionState
import com.pritelor.reminders.action.ReminderActionType
import com.pritelor.reminders.feature.data.model.Reminder

data class ReminderActionModel(
    val reminder: Reminder,
    val state: ReminderActionState
) : ActionModel {
    override val type: ActionType = ReminderActionType
    /**
     * Taken from the reminder, so two models for the same reminder share one identifier.
     */
    override val identifier: ObjectIdentifier = reminder.objectIdentifier
}
