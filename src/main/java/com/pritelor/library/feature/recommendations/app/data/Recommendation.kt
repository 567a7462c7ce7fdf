/*
 * Holds one recommended object, its type, an optional phrase and related ids.
 */
package com.pritelor.library.feature.recommendations.app.data

data class Recommendation(
  val objectId: String,
  val objectType: RecommendationObjectType,
  val recommendationType: String,
  val recommendationPhrase: String?,
  val recommendationIds: List<String>
)
