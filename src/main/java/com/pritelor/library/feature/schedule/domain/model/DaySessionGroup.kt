package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import java.time.ZonedDateTime

/**
 * The group of the items of one day; day is the start of that day.
 */
data class DaySessionGroup(val day: ZonedDateTime) : SessionGroup
