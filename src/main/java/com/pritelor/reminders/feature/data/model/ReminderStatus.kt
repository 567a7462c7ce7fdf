/*
 * Three reminder states; ReminderUseCase only swaps between On and Off.
 */
package com.pritelor.reminders.feature.data.model

enum class ReminderStatus {
    ReminderOn, ReminderOff, ReminderDisabled
}
