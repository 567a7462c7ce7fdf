/*
 * Domain copy of a Recommendation. RecommendationDTOTransformer maps between the two field by
 * field.
 */
package com.pritelor.library.feature.recommendations.app.domain

data class RecommendationDTO(
    val objectId: String,
    val objectType: ObjectTypeDTO,
    val recommendationType: String,
    val recommendationPhrase: String?,
    val recommendationIds: List<String>
)
