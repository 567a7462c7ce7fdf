package com.pritelor.library.feature.schedule.api.domain

import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * The first step of a page: marks (or drops) the items that the page doesn't show.
 */
interface ScheduleListFilter : ObservableTransformer<List<ScheduleItem>, List<ScheduleItem>> {

    fun applyFilter(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>>

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> =
        applyFilter(upstream)

    /**
     * The filter's title; null when the filter has none.
     */
    fun filterTitle(): String? = null

    val label: String?
        get() = filterTitle()
}
