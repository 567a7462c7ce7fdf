/*
 * Supplies the shared category tree building with the repository's venue categories, asking the
 * repository again on every access of the flowable.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.data.model.Category
import com.pritelor.library.feature.schedule.data.ScheduleRepository

import io.reactivex.Flowable

open class AllVenueCategoriesUseCase(
  protected open val repo: ScheduleRepository
) : AllCategoriesUseCase() {
  override val allCategoryFlowable: Flowable<List<Category>>
    get() = repo.getVenueCategories()
}
