package com.pritelor.library.feature.schedule.config

import com.pritelor.library.feature.schedule.api.domain.PageUseCase

/**
 * Supplies the schedule's pages. The provider is invoked on every read, so each read gives new
 * page use cases; their order is the order of the tabs.
 */
open class DefaultPageUseCaseProvider(
    protected val config: ScheduleConfig,
    protected val useCaseProvider: () -> Set<PageUseCase>
) {
    open val pageUseCases: List<PageUseCase>
        get() = useCaseProvider().toList()
}
