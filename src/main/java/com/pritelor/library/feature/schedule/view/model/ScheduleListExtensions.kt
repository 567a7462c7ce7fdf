/*
 * Lookups over schedule pages and days. A null page index becomes -1, which getOrNull turns into
 * null, so an absent page gives null rather than an exception.
 */
package com.pritelor.library.feature.schedule.view.model

import java.time.ZonedDateTime

fun List<SchedulePageViewModel>.scheduleViewModelFromId(pageIndex: Int?, id: Any?): ScheduleViewModel? =
        getOrNull(pageIndex ?: -1)?.scheduleMap?.get(id)

/**
 * Maps a position to an id through scheduleIndexIdMap, then the id to an entry through
 * scheduleMap; if either step finds nothing, the result is null.
 */
fun List<SchedulePageViewModel>.scheduleViewModelFromIndex(pageIndex: Int?, index: Int?): ScheduleViewModel? {
    getOrNull(pageIndex ?: -1)?.let { page ->
        page.scheduleIndexIdMap[index ?: -1]?.let { id ->
            return page.scheduleMap[id]
        }
    }
    return null
}

fun List<SchedulePageViewModel>.scheduleIndexFromId(pageIndex: Int?, id: Any?): Int? =
        getOrNull(pageIndex ?: -1)?.scheduleIdIndexMap?.get(id)

fun List<EventDayViewModel>.indexFromDay(time: ZonedDateTime?): Int? {
    // Index of the first day matching the given time, or -1 when there is none
    val index = foldIndexed(-1) { index, acc, page ->
        if (acc > -1) acc else {
            // ZonedDateTime equality also compares the zone. For days Mon, Tue, Tue and time Tue,
            // the result is 1, the first match.
            if (page.day == time) index else -1
        }
    }
    return if (index > -1) index else null
}
