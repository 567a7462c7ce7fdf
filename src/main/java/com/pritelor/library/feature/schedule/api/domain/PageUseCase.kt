package com.pritelor.library.feature.schedule.api.domain

import com.pritelor.library.feature.schedule.api.domain.model.Page
import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import io.reactivex.ObservableTransformer

/**
 * Turns the stream of all schedule items into the stream of one page.
 */
interface PageUseCase : ObservableTransformer<List<ScheduleItem>, Page> {
    val pageType: PageType
}
