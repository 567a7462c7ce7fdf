package com.pritelor.library.feature.filters

import com.pritelor.core.AppComponent

/**
 * App-wide filters: the registry that features fill with their filters.
 */
open class FiltersAppComponent : AppComponent {
    open val filterRegistry: FilterRegistry = FilterRegistry()
}
