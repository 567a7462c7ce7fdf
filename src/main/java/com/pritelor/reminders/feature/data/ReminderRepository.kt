/*
 * Gives access to reminder data. Reads go straight to the local source. setReminder saves the
 * reminder locally, then schedules or cancels its sessions' notifications in the background and
 * broadcasts the saved copy. getReminderUpdates observers receive that copy as an RxJava
 * Observable.
 */
package com.pritelor.reminders.feature.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.reminders.feature.data.local.LocalReminderSource
import com.pritelor.reminders.feature.data.model.Reminder
import com.pritelor.reminders.feature.data.model.ReminderStatus
import com.pritelor.reminders.feature.service.ReminderService
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel.Factory.BUFFERED
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asObservable

open class ReminderRepository(
    private val localSource: LocalReminderSource,
    private val reminderService: ReminderService,
    private val coroutineScope: CoroutineScope
) {
    /**
     * This is a buffered broadcast channel. Only subscribers open at send time receive a value,
     * and earlier sends are not replayed to later ones.
     */
    private val updates = BroadcastChannel<Reminder>(BUFFERED)

    open fun observeReminders(objectIdentifiers: List<ObjectIdentifier>): Flow<Reminder> =
        localSource.observeReminders(objectIdentifiers)

    open fun getReminderUpdates(): Observable<Reminder> =
        updates.asFlow().asObservable()

    open suspend fun getReminder(objectIdentifier: ObjectIdentifier): Reminder? =
        localSource.getReminder(objectIdentifier)

    open suspend fun setReminder(reminder: Reminder): Reminder {
        val saved = localSource.setReminder(reminder)

        // This runs in the repository's scope, so setReminder returns without waiting for
        // scheduling or cancelling to finish.
        coroutineScope.launch {
            val sessions = localSource.getSessions(listOf(reminder.objectIdentifier.id))
            // The branch uses the status of the reminder that was passed in, not of the saved
            // copy.
            if (reminder.status == ReminderStatus.ReminderOn) {
                reminderService.scheduleReminders(sessions)
            } else {
                reminderService.cancelReminders(sessions)
            }
        }
        // send can suspend while a subscriber's buffer is full, which holds up the caller.
        updates.send(saved)

        return saved
    }
}
