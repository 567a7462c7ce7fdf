package com.pritelor.library.feature.recommendations.app.data.local

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.recommendations.app.data.Recommendation
import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import io.reactivex.Observable

/**
 * Local store of the recommendations fetched from the recommendation APIs.
 */
interface RecommendationsLocalStore {
    /**
     * Emits the stored recommendations of [source] (all sources when null or blank) whose type is
     * among [objectTypes] (all types when empty), then completes.
     */
    fun getRecommendations(
        source: String?,
        objectTypes: List<RecommendationObjectType>,
    ): Observable<Recommendation>

    /**
     * Emits one map of session id to its identifier (session, private or invite session) for the
     * given session ids (all sessions when empty).
     */
    fun getObjectIdentifiers(ids: List<String>): Observable<Map<String, ObjectIdentifier>>

    /**
     * Replaces the stored recommendations of [source] and [objectTypes] with [recommendations],
     * emitting each saved recommendation.
     */
    fun saveRecommendations(
        source: String,
        objectTypes: List<RecommendationObjectType>,
        recommendations: Observable<Recommendation>,
    ): Observable<Recommendation>
}
