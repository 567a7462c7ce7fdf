package com.pritelor.library.feature.recommendations.app.data.remote

/**
 * Given by [RecommendationsApi.rate] when the API can't rate recommendations.
 */
class RecommendationRatingNotSupportedException : UnsupportedOperationException("Recommendation rating is not supported")
