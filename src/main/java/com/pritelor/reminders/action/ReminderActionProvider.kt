/*
 * Plugs the reminder action into the actions framework by building its view adapter, invoke use
 * case and data source from a RemindersComponent. These three are created lazily on first access
 * and then reused. Each one asks the component separately for the semantics and config it needs.
 * The provider's type is ReminderActionType, the same type every ReminderActionModel reports.
 */
package com.pritelor.reminders.action

import android.content.Context
import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.actions.api.ActionProvider
import com.pritelor.actions.api.ActionSource
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.reminders.RemindersComponent
import com.pritelor.reminders.action.data.ReminderActionModel
import com.pritelor.reminders.action.data.ReminderActionSource
import com.pritelor.reminders.action.domain.ReminderActionUseCase
import com.pritelor.reminders.action.view.ReminderActionTakeOverRender
import com.pritelor.reminders.action.view.ReminderActionViewAdapter

class ReminderActionProvider(
    private val context: Context,
    private val remindersComponent: RemindersComponent,
) : ActionProvider<ReminderActionModel> {
    override val type: ActionType = ReminderActionType

    /**
     * Created on first read, using the Context given to the provider.
     */
    override val viewAdapter: ActionViewAdapter<ReminderActionModel> by lazy {
        ReminderActionViewAdapter(context, remindersComponent.createSemantics())
    }

    override val invokeUseCase: ActionInvokeUseCase<ReminderActionModel> by lazy {
        // Takes the component's use case, action config and semantics, in that argument order.
        ReminderActionUseCase(
            remindersComponent.createUseCase(),
            remindersComponent.createActionConfig(),
            remindersComponent.createSemantics()
        )
    }

    override val source: ActionSource<ReminderActionModel> by lazy {
        // Reads from the component's repository and is created only once.
        ReminderActionSource(remindersComponent.getRepository())
    }

    // A new render is created on every access.
    override val takeOverRender: ActionTakeOverRender<ReminderActionModel>
        get() = ReminderActionTakeOverRender(
            remindersComponent.createActionConfig(), remindersComponent.createSemantics())
}
