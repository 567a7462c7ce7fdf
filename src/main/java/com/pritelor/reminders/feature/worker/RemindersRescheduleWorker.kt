/*
 * Background job that reloads the reminders recorded as scheduled and hands their sessions to the
 * reminder service to be scheduled again.
 */
package com.pritelor.reminders.feature.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.pritelor.core.model.Product
import com.pritelor.reminders.RemindersComponent

class RemindersRescheduleWorker(context: Context,
                                workerParameters: WorkerParameters)
    : CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        val component = Product.getInstance().getAppComponent(RemindersComponent::class.java)

        val localSource = component.createLocalSource()

        // The ids read here select which sessions are loaded next; the job always reports success,
        // with no failure or retry path.
        val serials = localSource.getScheduledReminderIds()

        val events = localSource.getSessions(serials)

        component.createReminderService().scheduleReminders(events)

        return Result.success()
    }
}
