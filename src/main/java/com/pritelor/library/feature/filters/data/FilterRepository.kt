package com.pritelor.library.feature.filters.data

import com.pritelor.library.feature.filters.data.model.FilterValue
import io.reactivex.Observable

/**
 * Holds the values the user chose for the filters of one filter id.
 */
interface FilterRepository {

    fun setValues(values: List<FilterValue<*>>)

    /**
     * Emits the current value of each filter named in defaults, in the order of defaults; a
     * filter that has no stored value gets its default. Emits again on every setValues.
     */
    fun getValues(defaults: List<FilterValue<*>>): Observable<List<*>>
}
