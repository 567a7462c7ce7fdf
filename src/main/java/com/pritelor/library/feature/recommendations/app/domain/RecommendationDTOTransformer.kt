/*
 * Converts recommendation lists between the data-layer Recommendation and the domain
 * RecommendationDTO. It copies the id, phrase, type and id list unchanged and converts the object
 * type with the extension functions. Both methods are open, so a subclass can change the mapping.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.data.Recommendation

open class RecommendationDTOTransformer {

    open fun toDtos(recommendations: List<Recommendation>): List<RecommendationDTO> {
        return recommendations.map {
            RecommendationDTO(
                it.objectId,
                it.objectType.toDto(),
                it.recommendationType,
                it.recommendationPhrase,
                it.recommendationIds
            )
        }
    }

    /**
     * Inverse of toDtos. It keeps list order and size, and an empty list gives an empty list.
     */
    open fun toRecommendations(recommendations: List<RecommendationDTO>): List<Recommendation> {
        return recommendations.map {
            Recommendation(
                it.objectId,
                it.objectType.toRecommendationObjectType(),
                it.recommendationType,
                it.recommendationPhrase,
                it.recommendationIds
            )
        }
    }
}
