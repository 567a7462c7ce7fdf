package com.pritelor.library.feature.schedule.api.domain

import com.pritelor.library.feature.schedule.api.domain.model.Page
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import io.reactivex.ObservableTransformer

/**
 * Turns the stream of all schedule items into the stream of all pages, in display order.
 */
interface PagesUseCase : ObservableTransformer<List<ScheduleItem>, List<Page>>
