/*
 * Turns a reminder action into an observable stream of action states. Unset or disabled actions
 * are re-emitted unchanged, Success and Error are reset to Toggle, and any other state emits
 * Loading followed by the result of toggling the reminder through ReminderUseCase. resolveState
 * maps the toggled reminder's status to a Success carrying a message from semantics. It falls back
 * to Error when nothing changed or no message is available. A ReminderException thrown by the
 * toggle becomes an Error state instead of ending the stream.
 */
package com.pritelor.reminders.action.domain

import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.reminders.action.ReminderActionState
import com.pritelor.reminders.action.data.ReminderActionModel
import com.pritelor.reminders.feature.data.model.Reminder
import com.pritelor.reminders.feature.data.model.ReminderStatus
import com.pritelor.reminders.feature.domain.ReminderUseCase
import com.pritelor.reminders.feature.exception.ReminderException
import com.pritelor.reminders.feature.semantics.ReminderSemantics
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.asObservable

internal open class ReminderActionUseCase(
    private val reminderUseCase: ReminderUseCase,
    private val config: ReminderActionConfig,
    private val semantics: ReminderSemantics
) : ActionInvokeUseCase<ReminderActionModel> {

    /**
     * Restrictions:
     * 1. Error state - turn to Toggle
     * 2. Success state - turn toggle
     * 3. Loading / Toggle - update reminders state
     * 4. Unset or disabled reminder - emitted as is
     */
    override fun invoke(action: ReminderActionModel) = flow {
        // The first matching branch wins, so an Unset or disabled action is emitted as is even if
        // it also holds an Error state. A non-null result is the only emission and ends the flow.
        when {
            action.state is ReminderActionState.Unset -> action
            action.reminder.status == ReminderStatus.ReminderDisabled -> action
            action.state is ReminderActionState.Error -> action.copy(state = ReminderActionState.Toggle)
            action.state is ReminderActionState.Success -> action.copy(state = ReminderActionState.Toggle)
            else -> null
        }?.also { emit(it); return@flow }

        // Loading is emitted before the suspending toggle so observers can show progress. The
        // toggle outcome is the second and final emission.
        emit(action.copy(state = ReminderActionState.Loading))
        emit(updateReminder(action))
    }.asObservable()

    protected open fun resolveState(previousReminder: Reminder, newReminder: Reminder): ReminderActionState {
        // Equality is checked first, so a reminder that comes back identical after the toggle is
        // reported as Error rather than Success.
        if (previousReminder == newReminder) return ReminderActionState.Error(ReminderException())

        return when (newReminder.status) {
            // The timeframe is passed as text, so a configured 5 becomes "5" in the set-success
            // message. A null message from semantics, or any status other than On or Off, falls
            // through to the Error below.
            ReminderStatus.ReminderOn -> semantics.formatSetSuccessMessage(config.defaultTimeframe.toString())
                ?.let { msg -> ReminderActionState.Success(msg) }
            ReminderStatus.ReminderOff -> semantics.reminderRemovedMessage
                ?.let { msg -> ReminderActionState.Success(msg) }
            else -> null
        } ?: ReminderActionState.Error(ReminderException())
    }

    /**
     * Only ReminderException is caught. Any other exception propagates to whoever collects the
     * observable.
     */
    protected open suspend fun updateReminder(model: ReminderActionModel): ReminderActionModel = try {
        val reminder = reminderUseCase.toggleStatus(model.reminder)
        model.copy(reminder = reminder, state = resolveState(model.reminder, reminder))
    } catch (exception: ReminderException) {
        model.copy(state = ReminderActionState.Error(exception))
    }
}
