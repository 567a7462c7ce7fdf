/*
 * Contract for hiding the given recommendation DTOs, reported through a Completable.
 */
package com.pritelor.library.feature.recommendations.app.domain

import io.reactivex.Completable

interface HideRecommendationsUseCase {
    fun hideRecommendations(recommendations: List<RecommendationDTO>): Completable
}
