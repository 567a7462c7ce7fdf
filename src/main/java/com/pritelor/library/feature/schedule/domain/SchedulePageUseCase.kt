/*
 * Turns a stream of schedule item lists into Page objects by running the filter, then the
 * augmenter, then the grouper, and wrapping the grouped map in a PageModel. The order matters
 * because the augmenter works on the filter's output and the grouper on the augmenter's.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.domain.PageUseCase
import com.pritelor.library.feature.schedule.api.domain.ScheduleListAugmenter
import com.pritelor.library.feature.schedule.api.domain.ScheduleListFilter
import com.pritelor.library.feature.schedule.api.domain.ScheduleListGrouper
import com.pritelor.library.feature.schedule.api.domain.model.Page
import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import com.pritelor.library.feature.schedule.domain.model.PageModel
import io.reactivex.Observable

open class SchedulePageUseCase(
    open val title: String,
    open val filter: ScheduleListFilter,
    open val augmenter: ScheduleListAugmenter,
    open val grouper: ScheduleListGrouper,
    override val pageType: PageType = PageType.Defaults.SCHEDULE
) : PageUseCase {

    /**
     * Read from the filter on each access, so it follows the filter's current label.
     */
    open val filterLabel: String? get() = filter.label

    override fun apply(upstream: Observable<List<ScheduleItem>>): Observable<Page> = upstream
        .compose(filter)
        .compose(augmenter)
        .compose(grouper)
        .map(this::map)

    /**
     * Builds the page from the title, page type and filter label; open so that subclasses can
     * produce a different page.
     */
    protected open fun map(scheduleMap: Map<SessionGroup, List<ScheduleItem>>): Page {
        return PageModel(
            name = title,
            groupedSessions = scheduleMap,
            pageType = pageType,
            filterId = filterLabel
        )
    }
}
