package com.pritelor.reminders.feature.semantics

/**
 * The texts of the reminder action and its notifications.
 */
interface ReminderSemantics {

    /**
     * Label of the action while the reminder is on
     */
    val actionReminderOn: String

    /**
     * Label of the action while the reminder is off
     */
    val reminderOffAction: String

    /**
     * Label of the action when no reminder can be set
     */
    val reminderDisabledAction: String

    /**
     * Message shown once a reminder is removed
     */
    val reminderRemovedMessage: String?

    /**
     * Message shown once a reminder is set; timeframe is the lead time in minutes
     */
    fun formatSetSuccessMessage(timeframe: String): String?

    /**
     * Text of the reminder notification; timeframe is the lead time in minutes
     */
    fun formatNotificationMessage(timeframe: String): String
}
