package com.pritelor.reminders.feature.service

import com.pritelor.reminders.feature.data.model.Session

/**
 * Schedules and cancels the notifications of session reminders.
 */
interface ReminderService {

    fun scheduleReminders(sessions: List<Session>)

    fun cancelReminders(sessions: List<Session>)
}
