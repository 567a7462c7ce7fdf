/*
 * Result of a filtered fetch: the recommendation DTOs plus two on-now flags.
 */
package com.pritelor.library.feature.recommendations.app.domain

data class FilteredResponse(
    val recommendations: List<RecommendationDTO>,
    val showOnNow: Boolean,
    val hasOnNow: Boolean
)
