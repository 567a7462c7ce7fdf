/*
 * Describes one filter: its source data stream and default value, plus a predicate builder that
 * takes the current value untyped.
 */
package com.pritelor.library.feature.filters.domain

import com.pritelor.library.feature.filters.api.domain.Filterable
import com.pritelor.library.feature.filters.types.FilterType
import io.reactivex.Observable

interface Filter<out D, S> {
    val name: String
    val type: FilterType
    val title: String
    val sourceData: Observable<out D>
    val value: S

    fun createPredicate(currentValue: Any?): (Filterable) -> Boolean

}
