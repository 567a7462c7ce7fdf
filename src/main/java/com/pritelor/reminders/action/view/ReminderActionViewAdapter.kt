/*
 * Builds the view definition for a reminder action button from its state and reminder status. An
 * Error with no status yields an empty definition, and Unset yields the factory default. Every
 * other state is styled by resolveStyle. Loading uses the factory's context-free create, while the
 * remaining states go through createWithContext with the adapter's Context.
 */
package com.pritelor.reminders.action.view

import android.content.Context
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.ViewDefinitionFactory
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.actions.api.view.element.createViewDefinition as emptyViewDefinition
import com.pritelor.reminders.R
import com.pritelor.reminders.action.ReminderActionState
import com.pritelor.reminders.action.data.ReminderActionModel
import com.pritelor.reminders.feature.data.model.ReminderStatus
import com.pritelor.reminders.feature.semantics.ReminderSemantics

internal open class ReminderActionViewAdapter(
    private val context: Context,
    private val semantics: ReminderSemantics,
    private val viewDefinitionFactory: ViewDefinitionFactory = ViewDefinitionFactory.factory
) : ActionViewAdapter<ReminderActionModel> {

    /**
     * 1. Error and the reminder status is null -> empty view definition
     * 2. Unset -> default view definition
     * 3. Error, but has some status -> render based on the status
     * 4. Success / Loading / Toggle
     */
    override fun createViewDefinition(action: ReminderActionModel, actionViewStyle: ActionViewStyle): ActionElementViewDefinition {
        when {
            // This check comes first so an Error with a null status never reaches resolveStyle. An
            // Error that still has a status falls through and is rendered from that status.
            action.state is ReminderActionState.Error && action.reminder.status == null -> return emptyViewDefinition(action, actionViewStyle)
            action.state == ReminderActionState.Unset -> return viewDefinitionFactory.createDefault(action, actionViewStyle)
        }

        val style = resolveStyle(action)
        // Error with a status, Success and Toggle all take the createWithContext branch.
        return if (action.state is ReminderActionState.Loading) {
            viewDefinitionFactory.create(action, actionViewStyle, style)
        } else {
            viewDefinitionFactory.createWithContext(context, action, actionViewStyle, style)
        }
    }

    /**
     * Any status other than ReminderOn or ReminderOff, such as ReminderDisabled, gets the disabled
     * icon and label with both boolean flags false.
     */
    protected open fun resolveStyle(action: ReminderActionModel) =
        when (action.reminder.status) {
            ReminderStatus.ReminderOn -> ViewDefinitionStyle(R.drawable.ic_reminder_on, semantics.actionReminderOn, null, null, true, true)
            ReminderStatus.ReminderOff -> ViewDefinitionStyle(R.drawable.ic_reminder_off, semantics.reminderOffAction, null, null, true, true)
            else -> ViewDefinitionStyle(R.drawable.ic_reminder_disabled, semantics.reminderDisabledAction, null, null, false, false)
        }
}
