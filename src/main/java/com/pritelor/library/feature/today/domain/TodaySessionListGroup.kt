/*
 * Titles a single day's section; as a data class it compares by title and day.
 */
package com.pritelor.library.feature.today.domain

import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import java.time.ZonedDateTime

data class TodaySessionListGroup(
    val title: String,
    val day: ZonedDateTime,
) : SessionGroup
