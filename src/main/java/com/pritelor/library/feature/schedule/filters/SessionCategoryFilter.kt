/*
 * Sets up a NestedCategoryFilter for session categories by handing the base constructor three
 * things: the title from ScheduleSemantics, the category tree observed from
 * AllSessionCategoriesUseCase and the SESSION_CATEGORY key. The class itself adds only a fixed
 * name.
 */
package com.pritelor.library.feature.schedule.filters

import com.pritelor.library.feature.filters.domain.NestedCategoryFilter
import com.pritelor.library.feature.schedule.domain.AllSessionCategoriesUseCase
import com.pritelor.library.feature.schedule.domain.SESSION_CATEGORY
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics

/**
 * The [NestedCategoryFilter] for [ScheduleSessionItem]
 */
class SessionCategoryFilter(semantics: ScheduleSemantics, allSessionCategoriesUseCase: AllSessionCategoriesUseCase) :
    NestedCategoryFilter(
        semantics.filtersSessionCategoryTitle,
        allSessionCategoriesUseCase.observeFilterTree(),
        SESSION_CATEGORY
    ) {

    private val filterName = "SessionCategoryFilter"
    override val name: String
        get() = filterName
}
