/*
 * Turns one stream of schedule items into a list of pages, with one page per page use case.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.domain.PageUseCase
import com.pritelor.library.feature.schedule.api.domain.PagesUseCase
import com.pritelor.library.feature.schedule.api.domain.model.Page
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * The default [PagesUseCase]
 */
open class DefaultPagesUseCase(open val pageUseCases: List<PageUseCase>) :
    PagesUseCase {

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<Page>> {
        // Shared upstream, connected once every page use case has subscribed
        val cachedUpstream = upstream.publish().autoConnect(pageUseCases.size)
        // Emits only after every page use case has produced a page, then re-emits the whole list
        // whenever any page changes. Pages stay in the order of pageUseCases.
        return Observable.combineLatest(
            pageUseCases.map { cachedUpstream.compose(it) }) { values -> values.map { it as Page } }
    }
}
