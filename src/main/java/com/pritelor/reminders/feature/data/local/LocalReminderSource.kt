/*
 * Defines local reminder storage: a flow of reminders for a set of objects, reading and writing a
 * single reminder, clearing by numeric id, listing scheduled reminder ids, and loading sessions by
 * serial. ReminderRepository uses the read, write and session calls.
 */
package com.pritelor.reminders.feature.data.local

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.reminders.feature.data.model.Reminder
import com.pritelor.reminders.feature.data.model.Session
import kotlinx.coroutines.flow.Flow

interface LocalReminderSource {

    fun observeReminders(objectIdentifiers: List<ObjectIdentifier>): Flow<Reminder>

    suspend fun getReminder(objectIdentifier: ObjectIdentifier): Reminder?

    suspend fun setReminder(reminder: Reminder): Reminder

    /**
     * Removes the reminders with this id; null when nothing could be removed.
     */
    suspend fun clearReminder(id: Int): Int?

    suspend fun getScheduledReminderIds(): List<String>

    /**
     * ReminderRepository calls this with a one-element list that holds the reminder's object id.
     */
    suspend fun getSessions(serials: List<String>): List<Session>
}
