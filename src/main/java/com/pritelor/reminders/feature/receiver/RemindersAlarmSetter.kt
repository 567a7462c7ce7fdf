/*
 * After the device boots, enqueues a one-time RemindersRescheduleWorker through WorkManager and
 * ignores every other broadcast action.
 */
package com.pritelor.reminders.feature.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.pritelor.reminders.feature.worker.RemindersRescheduleWorker

class RemindersAlarmSetter : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "android.intent.action.BOOT_COMPLETED") {
            val request = OneTimeWorkRequest.Builder(RemindersRescheduleWorker::class.java)
                .build()

            // The request has no constraints or input data, so WorkManager can run it as soon as
            // it is able.
            WorkManager.getInstance(context).enqueue(request)
        }
    }
}
