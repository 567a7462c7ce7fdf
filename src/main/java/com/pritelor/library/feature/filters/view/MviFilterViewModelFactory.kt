/*
 * Builds MviFilterViewModel instances for the Android ViewModel machinery, passing in the
 * component and transformer this factory holds.
 */
package com.pritelor.library.feature.filters.view

import androidx.lifecycle.ViewModel
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.mvi.model.MviViewModelFactory

open class MviFilterViewModelFactory(
        protected open val filtersAppComponent: FiltersAppComponent,
        protected open val transformer: FilterViewModelTransformer
) : MviViewModelFactory() {

    /**
     * The class must match exactly, so a subclass is rejected with IllegalArgumentException. The
     * cast holds because the matching branch builds that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
            when (modelClass) {
                MviFilterViewModel::class.java -> MviFilterViewModel(this.filtersAppComponent, this.transformer)
                else -> throw IllegalArgumentException("Unknown ViewModel $modelClass")
            } as T
}
