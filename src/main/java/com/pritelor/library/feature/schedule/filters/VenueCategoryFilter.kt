/*
 * Sets up a FlatCategoryFilter for venues by passing the base three things: the venue title from
 * ScheduleSemantics, the observed venue category tree and the VENUE_CATEGORY key. The class itself
 * adds only a fixed filter name.
 */
package com.pritelor.library.feature.schedule.filters

import com.pritelor.library.feature.filters.domain.FlatCategoryFilter
import com.pritelor.library.feature.schedule.domain.AllVenueCategoriesUseCase
import com.pritelor.library.feature.schedule.domain.VENUE_CATEGORY
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics

/**
 * The [FlatCategoryFilter] for [ScheduleSessionItem]
 */
class VenueCategoryFilter(semantics: ScheduleSemantics, allVenueCategoriesUseCase: AllVenueCategoriesUseCase) :
    FlatCategoryFilter(
        semantics.filtersVenueCategoryTitle,
        allVenueCategoriesUseCase.observeFilterTree(),
        VENUE_CATEGORY
    ) {

    private val filterName = "VenueCategoryFilter"
    override val name: String
        get() = filterName
}
