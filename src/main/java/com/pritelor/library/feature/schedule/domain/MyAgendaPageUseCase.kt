/*
 * Builds the "my agenda" schedule page. It hands the title, filter, augmenter and grouper to
 * SchedulePageUseCase with the MY_AGENDA page type. It then turns the grouped schedule map into a
 * PageModel, adding the user's auth state only when the config enables it.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.domain.ScheduleListAugmenter
import com.pritelor.library.feature.schedule.api.domain.ScheduleListFilter
import com.pritelor.library.feature.schedule.api.domain.ScheduleListGrouper
import com.pritelor.library.feature.schedule.api.domain.model.Page
import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.domain.model.PageModel

open class MyAgendaPageUseCase(
    title: String,
    filter: ScheduleListFilter,
    augmenter: ScheduleListAugmenter,
    grouper: ScheduleListGrouper,
    private val authUseCase: AuthUseCase,
    private val config: ScheduleConfig)
    : SchedulePageUseCase(
    title,
    filter,
    augmenter,
    grouper,
    PageType.Defaults.MY_AGENDA
) {

    /**
     * The title, pageType and filterLabel come from the base class. The authState is always read,
     * but takeIf passes null when showAuthState is false, so the page then carries no auth state.
     */
    override fun map(scheduleMap: Map<SessionGroup, List<ScheduleItem>>): Page {
        return PageModel(
            title,
            scheduleMap,
            pageType,
            filterLabel,
            authUseCase.authState.takeIf { config.showAuthState })
    }
}
