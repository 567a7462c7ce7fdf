/*
 * Contract for fetching recommendations narrowed by a request's Filter, yielding a
 * FilteredResponse.
 */
package com.pritelor.library.feature.recommendations.app.domain

import io.reactivex.Observable

interface FilteredRecommendationsUseCase {
    fun fetchFilteredRecommendations(request: FilteredRequest): Observable<FilteredResponse>
}
