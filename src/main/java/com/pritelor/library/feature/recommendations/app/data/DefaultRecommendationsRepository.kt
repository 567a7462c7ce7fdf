/*
 * Serves recommendations from a local store and a remote API, dropping any whose objectId is in
 * the "deleted_matches" string set read from the first emitted Preference. getRecommendations
 * emits the local list first and then the remote list. The remote list is also saved to the local
 * store as it streams. hideRecommendations adds ids to that same set, which hides them from both
 * sources on later reads.
 */
package com.pritelor.library.feature.recommendations.app.data

import com.pritelor.library.feature.recommendations.app.data.local.RecommendationsLocalStore
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationsApiRegistry
import com.selbero.azimov.interfaces.Preference
import io.reactivex.Completable
import io.reactivex.Observable

class DefaultRecommendationsRepository(
  private val recommendationsApiRegistry: RecommendationsApiRegistry,
  private val recommendationsLocalStore: RecommendationsLocalStore,
  private val preference: Observable<Preference>
) : RecommendationsRepository {

  /**
   * Collects every item into one list that is emitted when the source completes; an empty source
   * yields an empty list.
   */
  private fun <T> Observable<T>.asList(): Observable<List<T>> = toList().toObservable()

  override fun hideRecommendations(recommendations: List<Recommendation>): Completable {
    // Only the first Preference emission is used, so later preference changes do not re-run this.
    return preference.firstElement().flatMapCompletable { prefs ->
      val deletedIds =
        prefs.getStringSet2("deleted_matches", HashSet<String>())
      val objectIds = recommendations.map { it.objectId }
      // Adds the ids to the stored set in place before it is written back; ids already hidden
      // collapse because it is a set.
      objectIds.forEach { (deletedIds as MutableSet<String>).add(it) }
      prefs.putSecureStringSet("deleted_matches", deletedIds)
      Completable.complete()
    }
  }

  override fun getRecommendationsLocal(
    query: String?,
    objectTypes: List<RecommendationObjectType>
  ): Observable<List<Recommendation>> =
    preference.firstElement().toObservable().flatMap { prefs ->
      val deletedIds: Set<String> =
        prefs.getStringSet2("deleted_matches", HashSet())
      // Hidden ids are filtered per item before collecting, so the emitted list never contains
      // them.
      recommendationsLocalStore.getRecommendations(query, objectTypes).filter { deletedIds.contains(it.objectId).not() }
        .asList()
    }

  override fun getRecommendationsRemote(
    query: String?,
    objectTypes: List<RecommendationObjectType>
  ): Observable<List<Recommendation>> =
    preference.firstElement().toObservable().flatMap { prefs ->
      val deletedIds: Set<String> =
        prefs.getStringSet2("deleted_matches", HashSet())
      // A missing or blank query falls back to "eventbase"
      val remote = recommendationsApiRegistry.getRecommendations(query.takeUnless { it.isNullOrBlank() } ?: "eventbase", objectTypes)
        .toObservable()
        .flatMap { Observable.fromIterable(it) }
        .map {
          // A null recommendationIds from the API becomes an empty list.
          Recommendation(
            it.objectId, it.objectType,
            it.recommendationType, it.recommendationPhrase, it.recommendationIds?.toList() ?: listOf()
          )
        }
        .filter { deletedIds.contains(it.objectId).not() }
        .share()
      // Stores the fetched recommendations while they are emitted
      val save = recommendationsLocalStore.saveRecommendations(query.takeUnless { it.isNullOrBlank() } ?: "eventbase", objectTypes, remote)
        .ignoreElements()
        .toObservable<Recommendation>()
      // The save stream emits no items, so the collected list holds only remote recommendations;
      // an error from either stream is delivered only after the other finishes.
      Observable.mergeDelayError(remote, save)
        .asList()
    }

  /**
   * concat subscribes to the remote source only after the local one completes, so callers normally
   * get two lists, local then remote.
   */
  override fun getRecommendations(
    query: String?,
    objectTypes: List<RecommendationObjectType>
  ): Observable<List<Recommendation>> =
    Observable.concatDelayError(
      listOf(
        getRecommendationsLocal(query, objectTypes),
        getRecommendationsRemote(query, objectTypes)
      )
    )

  override fun getSessionObjects(ids: List<String>) =
    recommendationsLocalStore.getObjectIdentifiers(ids)
}
