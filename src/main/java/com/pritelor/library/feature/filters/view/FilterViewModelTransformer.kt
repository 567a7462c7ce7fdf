/*
 * Combines the latest source data and values of every filter in a use case into view models,
 * re-emitting whenever either stream emits.
 */
package com.pritelor.library.feature.filters.view

import com.pritelor.library.feature.filters.domain.FiltersUseCase
import com.pritelor.library.feature.filters.view.model.FilterViewModel
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

open class FilterViewModelTransformer {

    open fun transform(useCase: FiltersUseCase): Observable<List<FilterViewModel>> {
        return Observables.combineLatest(useCase.allSourceData(), useCase.allValues()) { sourceData, values ->
                    val combined = sourceData.zip(values)

                    useCase.getUniqueFilters().mapIndexed { index, it ->
                        if (combined[index].first != null && combined[index].second != null) {
                            FilterViewModel(it.title,
                                    it.type,
                                    it.name,
                                    combined[index].first!!,
                                    combined[index].second!!)
                        } else {
                            null
                        }
                    }.filterNotNull()
                }
    }
}
