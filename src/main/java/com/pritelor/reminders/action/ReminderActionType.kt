/*
 * Marks reminder actions with the fixed type name "reminder".
 */
package com.pritelor.reminders.action

import com.pritelor.actions.api.ActionType

object ReminderActionType : ActionType {
    private const val TYPE_NAME = "reminder"

    override val name: String = TYPE_NAME
}
