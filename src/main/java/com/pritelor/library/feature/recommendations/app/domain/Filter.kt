/*
 * Criteria a FilteredRequest carries. Both are nullable, and objectIds defaults to null.
 */
package com.pritelor.library.feature.recommendations.app.domain

data class Filter @JvmOverloads constructor(
    val showOnNow: Boolean?,
    val objectIds: List<String>? = null
)
