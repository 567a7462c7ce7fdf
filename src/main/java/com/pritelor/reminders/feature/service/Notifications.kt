package com.pritelor.reminders.feature.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.pritelor.reminders.R
import com.selbero.azimov.Loader

/**
 * The reminder notification channel and the reminder notifications.
 */
object Notifications {

    const val CHANNEL_ID = "com.pritelor.reminders"

    /**
     * Requires Android O; callers skip it on older versions.
     */
    fun createChannel(context: Context, id: String, name: String, description: String) {
        com.selbero.azimov.util.Notifications.createChannel(
            context, id, name, description, NotificationManager.IMPORTANCE_HIGH
        )
    }

    /**
     * Shows a reminder; tapping it opens the main activity on the deep link. The request code is
     * the notification id, so a second reminder for one session replaces the first.
     */
    fun showNotification(context: Context, requestCode: Int, title: String, subTitle: String, deeplink: Uri) {
        val intent = Intent(context, Loader.getMainActivityClass())
        intent.action = Intent.ACTION_VIEW
        intent.data = deeplink
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val contentIntent = PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_reminder_on)
            .setContentTitle(title)
            .setContentText(subTitle)
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            .build()
        NotificationManagerCompat.from(context).notify(requestCode, notification)
    }
}
