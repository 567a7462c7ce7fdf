/*
 * Singleton id for the schedule card, which the adapter also tests.
 */
package com.pritelor.library.feature.today.view

internal object ScheduleCardId
