/*
 * scheduleReminders turns each session's start time into a trigger time and sets a broadcast alarm
 * for it. createAlarmIntent builds that alarm's PendingIntent from the session's request code,
 * title, subtitle and deep link. cancelReminders rebuilds the same PendingIntent for each session,
 * so AlarmManager matches the alarm set earlier and removes it. Without an AlarmManager both
 * methods return without doing anything.
 */
package com.pritelor.reminders.feature.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.reminders.action.domain.ReminderActionConfig
import com.pritelor.reminders.feature.data.model.Session
import com.pritelor.reminders.feature.receiver.RemindersAlarmReceiver
import com.pritelor.reminders.feature.semantics.ReminderSemantics
import com.selbero.azimov.pojo.Nav

/**
 * Sets one alarm per session, the configured number of minutes before it starts; the alarm reaches
 * RemindersAlarmReceiver, which shows the notification. Sessions whose alarm time has passed get
 * no alarm.
 */
open class PushReminderService(
    private val context: Context,
    private val config: ReminderActionConfig,
    private val semantics: ReminderSemantics,
    private val appInfoProvider: AppInfoProvider
) : ReminderService {

    /**
     * Looked up on each use; null when the system returns no AlarmManager.
     */
    private val alarmManager: AlarmManager?
        get() = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

    override fun scheduleReminders(sessions: List<Session>) {
        val manager = alarmManager ?: return
        // Read once, so every session in the list is compared against the same moment.
        val now = System.currentTimeMillis()
        sessions.forEach { session ->
            val triggerAt = session.timeStart
                .minusMinutes(config.defaultTimeframe)
                .toInstant()
                .toEpochMilli()
            // For example, a session at 10:00 with a defaultTimeframe of 15 triggers at 09:45; if
            // the time is already 09:50, no alarm is set.
            if (triggerAt > now) {
                // RTC_WAKEUP wakes the device at that wall-clock time; setting a matching
                // PendingIntent again replaces the session's earlier alarm.
                manager.set(AlarmManager.RTC_WAKEUP, triggerAt, createAlarmIntent(session))
            }
        }
    }

    override fun cancelReminders(sessions: List<Session>) {
        val manager = alarmManager ?: return
        sessions.forEach { session ->
            val pendingIntent = createAlarmIntent(session)
            manager.cancel(pendingIntent)
            // Cancelling the PendingIntent as well voids it, so nothing that still holds it can
            // send it.
            pendingIntent.cancel()
        }
    }

    /**
     * The session id is the request code when it is a number, so each session has its own alarm.
     */
    protected open fun requestCode(session: Session): Int = session.id.toIntOrNull() ?: session.id.hashCode()

    protected open fun createAlarmIntent(session: Session): PendingIntent {
        val requestCode = requestCode(session)
        // Opens the session's "/event" page; if toAndroidUri returns null, the extra is an empty
        // string.
        val deeplink = Nav("/event").also { it.setSerial(session.id) }.toAndroidUri()
        val intent = Intent(context, RemindersAlarmReceiver::class.java)
            .putExtra("requestCode", requestCode)
            .putExtra("title", session.title)
            .putExtra("subtitle", semantics.formatNotificationMessage(config.defaultTimeframe.toString()))
            .putExtra("deeplink", deeplink?.toString() ?: "")
        // FLAG_UPDATE_CURRENT writes the current extras into an existing matching intent; newer
        // Android versions require a mutability flag such as FLAG_IMMUTABLE.
        return PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
