package com.pritelor.library.feature.filters

import com.pritelor.library.feature.filters.domain.FiltersUseCase
import com.pritelor.library.feature.filters.view.DefaultFilterViewFactory
import com.pritelor.library.feature.filters.view.FilterViewFactory
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics

/**
 * The filters known to the app, by filter id: how to get each one's use case, its texts and the
 * factory of its views. Features register their filters here (the schedule in its initialize).
 */
open class FilterRegistry {

    private val useCaseProviders = mutableMapOf<String, () -> FiltersUseCase>()
    private val semantics = mutableMapOf<String, FilterSemantics>()
    private val viewFactory: FilterViewFactory = DefaultFilterViewFactory()

    /**
     * The provider is invoked on every lookup, so it can hand out a use case that was rebuilt.
     */
    open fun register(filterId: String, useCaseProvider: () -> FiltersUseCase) {
        synchronized(useCaseProviders) { useCaseProviders[filterId] = useCaseProvider }
    }

    open fun registerSemantics(filterId: String, filterSemantics: FilterSemantics) {
        synchronized(semantics) { semantics[filterId] = filterSemantics }
    }

    /**
     * Null when no filter is registered under filterId.
     */
    open fun findUseCase(filterId: String?): FiltersUseCase? =
        synchronized(useCaseProviders) { useCaseProviders[filterId] }?.invoke()

    /**
     * The default texts when none were registered for filterId.
     */
    open fun getSemantics(filterId: String?): FilterSemantics =
        synchronized(semantics) { semantics[filterId] } ?: FilterSemantics()

    /**
     * Every filter id shares the default views (time slider, check list, chips).
     */
    open fun getViewFactory(filterId: String?): FilterViewFactory = viewFactory
}
