/*
 * Defines what the recommendations feature exposes: use cases for syncing, rating, hiding and
 * filtered listing, plus the repository, api registry and config. Each implementation decides
 * whether a getter returns a new or a shared object.
 */
package com.pritelor.library.feature.recommendations.app

import com.pritelor.core.AppComponent
import com.pritelor.library.feature.recommendations.app.data.RecommendationsRepository
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationsApiRegistry
import com.pritelor.library.feature.recommendations.app.domain.FilteredRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.HideRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.RecommendationsRatingUseCase
import com.pritelor.library.feature.recommendations.app.domain.SyncRecommendationsUseCase

interface RecommendationsAppComponent : AppComponent {
    /**
     * Starts listening for login, logout and sync and loads the user database; the lazy
     * initializer calls it.
     */
    fun start()

    fun getSyncRecommendationsUseCase(): SyncRecommendationsUseCase

    fun getRecommendationsRatingUseCase(): RecommendationsRatingUseCase

    fun getHideRecommendationsUseCase(): HideRecommendationsUseCase

    fun getRecommendationsConfig(): RecommendationsConfig

    val recommendationsRepository: RecommendationsRepository

    /**
     * The lazy initializer registers the "eventbase" API here after start.
     */
    val apiRegistry: RecommendationsApiRegistry

    fun getFilteredRecommendationsUseCase(): FilteredRecommendationsUseCase
}
