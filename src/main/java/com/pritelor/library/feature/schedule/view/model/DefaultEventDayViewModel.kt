/*
 * Pairs a calendar day with a flag telling whether any sessions fall on it.
 */
package com.pritelor.library.feature.schedule.view.model

import java.time.ZonedDateTime

internal data class DefaultEventDayViewModel(
        override val day: ZonedDateTime,
        override val hasSessions: Boolean
) : EventDayViewModel
