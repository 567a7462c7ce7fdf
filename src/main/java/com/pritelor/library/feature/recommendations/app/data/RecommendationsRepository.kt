package com.pritelor.library.feature.recommendations.app.data

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Completable
import io.reactivex.Observable

interface RecommendationsRepository {
  /**
   * Can emit more than one list per subscription.
   */
  fun getRecommendations(
    query: String?,
    objectTypes: List<RecommendationObjectType>
  ): Observable<List<Recommendation>>

  /**
   * With no ids given, an empty list is passed on.
   */
  fun getSessionObjects(ids: List<String> = listOf()): Observable<Map<String, ObjectIdentifier>>

  /**
   * Hidden recommendations are excluded from later results of the other methods.
   */
  fun hideRecommendations(recommendations: List<Recommendation>): Completable

  /**
   * Retrieves recommendations from the local store.
   *
   * @return An Observable emitting a list of local recommendations.
   */
  fun getRecommendationsLocal(
    query: String?,
    objectTypes: List<RecommendationObjectType>
  ): Observable<List<Recommendation>>

  /**
   * Retrieves recommendations from the remote source via the API.
   *
   * @return An Observable emitting a list of remote recommendations.
   */
  fun getRecommendationsRemote(
    query: String?,
    objectTypes: List<RecommendationObjectType>
  ): Observable<List<Recommendation>>
}
