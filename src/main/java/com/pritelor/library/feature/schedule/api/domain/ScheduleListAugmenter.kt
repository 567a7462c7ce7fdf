package com.pritelor.library.feature.schedule.api.domain

import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * The second step of a page: inserts extra items (gaps, sponsorships...) into the filtered list.
 */
interface ScheduleListAugmenter : ObservableTransformer<List<ScheduleItem>, List<ScheduleItem>> {

    fun augment(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>>

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> =
        augment(upstream)
}
