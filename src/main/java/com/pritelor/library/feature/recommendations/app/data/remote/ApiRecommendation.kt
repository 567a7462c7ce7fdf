/*
 * Describes a recommendation parsed from a recommendation API: the recommended object, its type,
 * and the type, phrase and ids explaining it.
 */
package com.pritelor.library.feature.recommendations.app.data.remote

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType

/**
 * A recommendation as a [RecommendationsApi] parses it.
 */
interface ApiRecommendation {
    val objectId: String
    val objectType: RecommendationObjectType
    val recommendationType: String
    val recommendationPhrase: String?
    val recommendationIds: List<String>?
}
