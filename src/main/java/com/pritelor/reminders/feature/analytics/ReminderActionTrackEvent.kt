/*
 * Builds the analytics event reminder_action.v1 for a reminder action, with the reminder's status
 * as trimmed text and the serial ids, canonical type and detail display type of the data object
 * involved.
 */
package com.pritelor.reminders.feature.analytics

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.reminders.action.ReminderActionType
import com.pritelor.reminders.feature.data.model.Reminder
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType

class ReminderActionTrackEvent(dataObject: DataObject, reminder: Reminder) : TrackEvent {
    override val name = "reminder_action.v1"
    override val attributes: Map<String, Any?> = mapOf(
        "action" to ReminderActionType.name,
        "actionValue" to reminder.status.toString().trim(),
        "objectId" to dataObject.serialId,
        "originalSerial" to dataObject.originalSerial,
        "objectType" to dataObject.canonicalType,
        "objectSubType" to dataObject.detailsDisplayType
    )
}
