/*
 * Common shape of recommendation requests. DefaultRecommendationsUseCase uses isUseRemote to
 * choose remote or local loading.
 */
package com.pritelor.library.feature.recommendations.app.domain

interface RecommendationsRequest {
    val source: String?
    val objectTypes: List<ObjectTypeDTO>
    val isUseRemote: Boolean
}
