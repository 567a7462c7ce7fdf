/*
 * Holds the fields of an ApiRecommendation as a data class, so equal values compare equal; the
 * rating use case builds one per rating.
 */
package com.pritelor.library.feature.recommendations.app.data.remote

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType

data class DefaultApiRecommendation(
    override val objectId: String,
    override val objectType: RecommendationObjectType,
    override val recommendationType: String,
    override val recommendationPhrase: String?,
    override val recommendationIds: List<String>?
) : ApiRecommendation
