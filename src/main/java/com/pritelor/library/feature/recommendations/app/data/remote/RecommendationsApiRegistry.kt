package com.pritelor.library.feature.recommendations.app.data.remote

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The recommendation APIs, each registered under a source key ("eventbase", "proxy", ...).
 */
interface RecommendationsApiRegistry {
    /** Registers [api] under [source], replacing an API registered there before. */
    fun register(source: String, api: RecommendationsApi<*>)

    /**
     * Loads the recommendations of [objectTypes] from the API of [source]. An empty list when
     * that API is not available for these types.
     */
    fun getRecommendations(
        source: String,
        objectTypes: List<RecommendationObjectType>
    ): Single<List<ApiRecommendation>>

    /** Rates [recommendation] through the API of [source]. */
    fun rate(source: String, recommendation: ApiRecommendation, positive: Boolean): Completable
}
