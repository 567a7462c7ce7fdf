/*
 * Flips a reminder between on and off, sends an analytics event for the flipped copy, then saves
 * it through the repository and returns whatever setReminder gives back. Reminders that are
 * disabled or have a null status come back unchanged, with nothing tracked or saved. The event is
 * sent only when toDataObject maps the identifier to a DataObject. That mapping is a constructor
 * parameter and defaults to asDataObject.
 */
package com.pritelor.reminders.feature.domain

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.reminders.feature.analytics.ReminderActionTrackEvent
import com.pritelor.reminders.feature.data.ReminderRepository
import com.pritelor.reminders.feature.data.asDataObject
import com.pritelor.reminders.feature.data.model.Reminder
import com.pritelor.reminders.feature.data.model.ReminderStatus
import com.selbero.azimov.model.DataObject

open class ReminderUseCase(
    private val reminderRepository: ReminderRepository,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase,
    private val toDataObject: (ObjectIdentifier) -> DataObject? = { objectIdentifier -> objectIdentifier.asDataObject() }
) {
    protected open fun trackAction(reminder: Reminder) {
        // When the mapping returns null, the event is skipped without error.
        toDataObject(reminder.objectIdentifier)?.let { dataObject ->
            analyticsTrackUseCase.trackEvent(
                ReminderActionTrackEvent(
                    dataObject = dataObject,
                    reminder = reminder
                )
            )
        }
    }

    open suspend fun toggleStatus(reminder: Reminder): Reminder {
        if (reminder.status == ReminderStatus.ReminderDisabled) {
            return reminder
        }

        return reminder.status?.let { status ->
            val newStatus: ReminderStatus = when (status) {
                ReminderStatus.ReminderOn -> ReminderStatus.ReminderOff
                ReminderStatus.ReminderOff -> ReminderStatus.ReminderOn
                else -> {
                    return@let reminder
                }
            }

            val reminderWithNewStatus = reminder.copy(status = newStatus)
            // Tracking runs before the save, so the event has already been sent if setReminder
            // throws.
            trackAction(reminderWithNewStatus)
            reminderRepository.setReminder(reminderWithNewStatus)
        } ?: reminder
    }
}
