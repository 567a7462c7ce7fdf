/*
 * Groups the filter rows with a maximum count, a current count and the counted Filterable items.
 */
package com.pritelor.library.feature.filters.view.model

import com.pritelor.library.feature.filters.api.domain.Filterable

data class FilterDataViewModel(
    val filters: List<FilterViewModel>,
    val maxCount: Int,
    val currentCount: Int,
    val countList: List<Filterable>
)
