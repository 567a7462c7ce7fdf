package com.pritelor.library.feature.schedule.api.domain

import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import io.reactivex.ObservableTransformer

/**
 * Attaches the extra data of every registered source to the items that can hold it.
 */
interface ExtraDataUseCase : ObservableTransformer<List<TemporalScheduleItem>, List<TemporalScheduleItem>>
