/*
 * The states a reminder action can be in: unset, toggle, loading, success with an optional
 * message, or error with an optional cause.
 */
package com.pritelor.reminders.action

sealed class ReminderActionState {
    object Unset : ReminderActionState()
    object Toggle : ReminderActionState()
    object Loading : ReminderActionState()
    data class Success(
        val message: String?
    ) : ReminderActionState()

    data class Error(val reason: Throwable?) : ReminderActionState()
}
