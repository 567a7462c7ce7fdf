/*
 * Adapts the schedule's temporal item stream to TemporalFilter. The list of TemporalScheduleItem
 * is cast to the element type the base expects. Unless a zone is given, the time zone is the
 * system default, read when the filter is constructed.
 */
package com.pritelor.library.feature.schedule.filters

import com.pritelor.library.feature.filters.domain.TemporalFilter
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import io.reactivex.Observable
import io.reactivex.rxkotlin.cast
import java.time.ZoneId

/**
 * The [TemporalFilter] for sessions
 */
internal class SessionTemporalFilter(
    semantics: ScheduleSemantics,
    temporalFilterableSource: Observable<List<TemporalScheduleItem>>,
    currentZoneId: ZoneId = ZoneId.systemDefault()
) : TemporalFilter(
    semantics.filtersTemporalTitle,
    temporalFilterableSource.cast(),
    currentZoneId) {

    private val filterName = "SessionTemporalFilter"
    override val name: String
        get() = filterName
}
