/*
 * The closed set of filter kinds that the view factories switch over.
 */
package com.pritelor.library.feature.filters.types

sealed interface FilterType {

    object TemporalFilterType : FilterType

    object NestedCategoryFilterType : FilterType

    object FlatCategoryFilterType : FilterType

}
