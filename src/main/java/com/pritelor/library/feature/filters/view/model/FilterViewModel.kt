/*
 * Describes one filter row: its title, type, name, source and current value, with a flag for an
 * updated value and an optional state.
 */
package com.pritelor.library.feature.filters.view.model

import com.pritelor.library.feature.filters.types.FilterType

data class FilterViewModel(
    val title: String,
    val type: FilterType,
    val name: String,
    val source: Any,
    val currentValue: Any?,
    val valueUpdated: Boolean = false,
    val state: Any? = null
)
