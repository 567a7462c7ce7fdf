/*
 * Pairs a filter name with a value of any type.
 */
package com.pritelor.library.feature.filters.data.model

data class FilterValue<out T>(val filterName: String, val value: T)
