/*
 * Hides recommendations by converting the screen's RecommendationDTOs with the transformer and
 * passing them to the repository, whose Completable is returned unchanged.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.data.RecommendationsRepository
import io.reactivex.Completable

class DefaultHideRecommendationsUseCase(
    private val repository: RecommendationsRepository,
    private val transformer: RecommendationDTOTransformer
) : HideRecommendationsUseCase {

    override fun hideRecommendations(recommendations: List<RecommendationDTO>): Completable {
        return repository.hideRecommendations(transformer.toRecommendations(recommendations))
    }
}
