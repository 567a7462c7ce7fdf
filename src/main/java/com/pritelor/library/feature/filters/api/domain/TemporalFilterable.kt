package com.pritelor.library.feature.filters.api.domain

import java.time.ZonedDateTime

/**
 * Items that the temporal filter matches by their start and stop times.
 */
interface TemporalFilterable : Filterable {
    val timeStart: ZonedDateTime
    val timeStop: ZonedDateTime
}
