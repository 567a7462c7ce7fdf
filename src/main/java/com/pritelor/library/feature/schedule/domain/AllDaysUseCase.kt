/*
 * Declares the Rx transformer that turns streams of schedule item lists into lists of event days.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.model.EventDay

import io.reactivex.ObservableTransformer

interface AllDaysUseCase : ObservableTransformer<List<TemporalScheduleItem>, List<EventDay>>
