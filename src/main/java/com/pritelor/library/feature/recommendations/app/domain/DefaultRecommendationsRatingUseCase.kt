/*
 * Rates a recommendation by rebuilding it as an API recommendation and passing it to the registry
 * under the given source. Only the object type is converted; the other fields are copied as they
 * are. Any failure, such as an unknown source or an API that can't rate, arrives through the
 * registry's Completable.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.data.remote.DefaultApiRecommendation
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationsApiRegistry
import io.reactivex.Completable

class DefaultRecommendationsRatingUseCase(
    private val apiRegistry: RecommendationsApiRegistry
) : RecommendationsRatingUseCase {

    override fun rate(source: String, recommendation: RecommendationDTO, positive: Boolean): Completable {
        return apiRegistry.rate(
            source,
            DefaultApiRecommendation(
                recommendation.objectId,
                recommendation.objectType.toRecommendationObjectType(),
                recommendation.recommendationType,
                recommendation.recommendationPhrase,
                recommendation.recommendationIds
            ),
            positive
        )
    }
}
