/*
 * Contract for fetching recommendations for a request as a stream of DTO lists.
 */
package com.pritelor.library.feature.recommendations.app.domain

import io.reactivex.Observable

interface RecommendationsUseCase {
    fun fetchRecommendations(
        request: RecommendationsRequest
    ): Observable<List<RecommendationDTO>>
}
