/*
 * Exposes a schedule day and whether any sessions fall on it.
 */
package com.pritelor.library.feature.schedule.view.model

import java.time.ZonedDateTime

interface EventDayViewModel {
    val day: ZonedDateTime
    val hasSessions: Boolean
}
