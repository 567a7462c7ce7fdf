package com.pritelor.reminders.feature.data.local

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.reminders.feature.data.model.Reminder
import com.pritelor.reminders.feature.data.model.Session
import kotlinx.coroutines.flow.Flow

interface LocalReminderSource {

    fun observeReminders(objectIdentifiers: List<ObjectIdentifier>): Flow<Reminder>

    suspend fun getReminder(objectIdentifier: ObjectIdentifier): Reminder?

    suspend fun saveReminder(reminder: Reminder): Reminder

    /**
     * status is the raw integer stored in the reminders table's status column.
     */
    suspend fun countReminders(status: Int): Int

    suspend fun getSerials(): List<String>

    suspend fun getSessionsBySerials(serials: List<String>): List<Session>
}
