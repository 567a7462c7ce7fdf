/*
 * Picks a widget per filter kind: a time slider for temporal filters, a check list for nested
 * categories and chips for flat categories.
 */
package com.pritelor.library.feature.filters.view

import android.content.Context
import com.pritelor.library.feature.filters.types.FilterType
import com.pritelor.library.feature.filters.view.widget.CheckListFilterView
import com.pritelor.library.feature.filters.view.widget.ChipFilterView
import com.pritelor.library.feature.filters.view.widget.TimeSliderFilterView

/**
 * It is open, so a subclass can override createView for some kinds and defer to super for the
 * rest.
 */
internal open class DefaultFilterViewFactory : FilterViewFactory {

    override fun createView(filterType: FilterType, context: Context): FilterView? {
        return when (filterType) {
            FilterType.TemporalFilterType -> TimeSliderFilterView(context)
            FilterType.NestedCategoryFilterType -> CheckListFilterView(context)
            FilterType.FlatCategoryFilterType -> ChipFilterView(context)
            else -> null
        }
    }
}
