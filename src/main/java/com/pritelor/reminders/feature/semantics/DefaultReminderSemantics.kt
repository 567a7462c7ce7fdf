/*
 * Supplies the reminder action's labels and messages. The two format methods put the timeframe
 * into the looked-up text with String.format, using the default locale. The class is open, so a
 * subclass can override single texts.
 */
package com.pritelor.reminders.feature.semantics

import com.pritelor.reminders.R
import com.selbero.azimov.Settings

/**
 * Texts from the SEMANTICS_ settings, with the app's strings as defaults; read on every access.
 */
open class DefaultReminderSemantics : ReminderSemantics {

    override val actionReminderOn: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_action_reminder_on", R.string.reminder_action_on)

    override val reminderOffAction: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_action_reminder_off", R.string.reminder_action_off)

    override val reminderDisabledAction: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_action_reminder_disabled", R.string.reminder_action_disabled)

    override val reminderRemovedMessage: String?
        get() = Settings.getStringOrDefaultResource("SEMANTICS_action_reminder_removed", R.string.reminder_removed_message)

    /**
     * The format takes the timeframe as its one %s argument.
     */
    override fun formatSetSuccessMessage(timeframe: String): String? =
        String.format(Settings.getStringOrDefaultResource("SEMANTICS_action_reminder_set", R.string.reminder_set_message), timeframe)

    /**
     * With a setting of "Starts in %s minutes" and timeframe "10", this gives "Starts in 10
     * minutes"; a text without %s leaves the timeframe out.
     */
    override fun formatNotificationMessage(timeframe: String): String =
        String.format(Settings.getStringOrDefaultResource("SEMANTICS_reminder_notification_message", R.string.reminder_notification_message), timeframe)
}
