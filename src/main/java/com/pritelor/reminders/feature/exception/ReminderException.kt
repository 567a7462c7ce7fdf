/*
 * Runtime exception for reminder errors, with an optional message and cause.
 */
package com.pritelor.reminders.feature.exception

open class ReminderException(override val message: String? = null, override val cause: Throwable? = null) : RuntimeException()
