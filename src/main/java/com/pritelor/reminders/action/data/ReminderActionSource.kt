/*
 * Supplies reminder action models from ReminderRepository in four ways: a batched stream for a
 * list of identifiers, a stream of single updates, a blocking one-off lookup, and a placeholder
 * for unset actions. Every model built from a repository reminder starts in the Toggle state.
 */
package com.pritelor.reminders.action.data

import com.pritelor.actions.api.ActionSource
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.reminders.action.ReminderActionState
import com.pritelor.reminders.feature.data.ReminderRepository
import com.pritelor.reminders.feature.data.model.Reminder
import com.pritelor.reminders.feature.data.model.ReminderStatus
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.runBlocking

class ReminderActionSource(
    private val repository: ReminderRepository
) : ActionSource<ReminderActionModel> {

    override fun getActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<ReminderActionModel>> {
        // The repository flow is mapped and turned into an Rx Observable, then grouped. A list
        // goes out every 400 ms, or as soon as 1000 models gather. Empty lists from quiet windows
        // are dropped, so five reminders arriving within one window come out as a single list of
        // five.
        return repository.observeReminders(objectIdentifiers)
            .map { reminder ->
                if (reminder.status == ReminderStatus.ReminderOn) {
                    // Reminders already on are passed back to setReminder as they stream through,
                    // before their model is built.
                    repository.setReminder(reminder)
                }
                ReminderActionModel(reminder, ReminderActionState.Toggle)
            }
            .asObservable()
            .buffer(400, TimeUnit.MILLISECONDS, 1000)
            .filter { it.isNotEmpty() }
    }

    override fun getUpdates(): Observable<ReminderActionModel> {
        return repository.getReminderUpdates().map {
            ReminderActionModel(it, ReminderActionState.Toggle)
        }
    }

    override fun getAction(objectIdentifier: ObjectIdentifier): ReminderActionModel {
        // Blocks the calling thread until the repository's suspending lookup returns.
        val reminder = runBlocking { repository.getReminder(objectIdentifier) }
        return reminder?.let {
            ReminderActionModel(it, ReminderActionState.Toggle)
        } ?: ReminderActionModel(
            Reminder(objectIdentifier),
            ReminderActionState.Error(null)
        )
    }

    override fun getUnsetAction(objectIdentifier: ObjectIdentifier): ReminderActionModel {
        return ReminderActionModel(
            Reminder(objectIdentifier, ReminderStatus.ReminderOff),
            ReminderActionState.Unset
        )
    }
}
