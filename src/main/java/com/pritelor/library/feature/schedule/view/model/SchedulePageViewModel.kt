/*
 * Holds one schedule page: entries by key, maps between keys and list indexes, the page type, an
 * optional filter and an optional auth state.
 */
package com.pritelor.library.feature.schedule.view.model

import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.api.domain.model.PageType

data class SchedulePageViewModel(
    val name: String,
    val scheduleMap: Map<Any, ScheduleViewModel>,
    val scheduleIdIndexMap: Map<Any, Int>,
    val scheduleIndexIdMap: Map<Int, Any>,
    val pageType: PageType,
    val filterId: String?,
    val authState: AuthState?,
) {

    /**
     * Compares the key sets only; values, entry order and both index maps are ignored.
     */
    fun hasSameScheduleKeys(other: SchedulePageViewModel): Boolean {
        return scheduleMap.keys == other.scheduleMap.keys
    }
}
