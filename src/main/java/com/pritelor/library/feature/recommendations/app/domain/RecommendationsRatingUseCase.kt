/*
 * Contract for rating one recommendation from a source as positive or negative, as a Completable.
 */
package com.pritelor.library.feature.recommendations.app.domain

import io.reactivex.Completable

interface RecommendationsRatingUseCase {
    fun rate(
        source: String,
        recommendation: RecommendationDTO,
        positive: Boolean
    ): Completable
}
