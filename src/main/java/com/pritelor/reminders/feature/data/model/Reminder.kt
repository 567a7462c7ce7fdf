/*
 * Pairs an object identifier with a reminder status, which defaults to null.
 */
package com.pritelor.reminders.feature.data.model

import com.pritelor.core.model.ObjectIdentifier

data class Reminder(
    val objectIdentifier: ObjectIdentifier,
    val status: ReminderStatus? = null
)
