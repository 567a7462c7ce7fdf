/*
 * A recommendations request with a Filter. isUseRemote defaults to true, and @JvmOverloads lets
 * Java callers omit it.
 */
package com.pritelor.library.feature.recommendations.app.domain

data class FilteredRequest @JvmOverloads constructor(
    override val source: String?,
    override val objectTypes: List<ObjectTypeDTO>,
    val filter: Filter,
    override val isUseRemote: Boolean = true
) : RecommendationsRequest
