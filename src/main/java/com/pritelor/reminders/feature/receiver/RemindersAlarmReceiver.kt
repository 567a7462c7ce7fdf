/*
 * Handles a fired reminder alarm. It reads the request code, title, subtitle and deeplink from the
 * intent extras, shows a notification, then clears the stored reminder for that request code.
 * Missing extras fall back to defaults, and any exception is logged at debug level instead of
 * propagating.
 */
package com.pritelor.reminders.feature.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.pritelor.core.model.Product
import com.pritelor.reminders.RemindersComponent
import com.pritelor.reminders.feature.service.Notifications
import com.selbero.azimov.util.Log

import kotlinx.coroutines.runBlocking

class RemindersAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            val bundle = intent?.extras
            val requestCode = bundle?.getInt("requestCode") ?: 0
            val title = bundle?.getString("title") ?: "Reminder"
            val subTitle = bundle?.getString("subtitle") ?: ""
            val deeplink = bundle?.getString("deeplink") ?: ""

            val deeplinkUri = Uri.parse(deeplink)

            // A null context skips the notification, but the stored reminder is still cleared
            // below.
            context?.let { Notifications.showNotification(it, requestCode, title, subTitle, deeplinkUri) }

            // runBlocking keeps onReceive from returning before the local clear completes.
            runBlocking {
                val appComponent = Product.getInstance().getAppComponent(RemindersComponent::class.java)
                val localSource = appComponent.createLocalSource()

                localSource.clearReminder(requestCode)
            }
        } catch (e: Exception) {
            Log.debug("RemindersAlarmReceiver", e.toString())
        }
    }
}
