/*
 * Keeps recommendation APIs by source key in a concurrent map and adapts their callbacks to Rx.
 * getRecommendations and rate look the API up only on subscription, so an unknown source arrives
 * as an error of the returned Single or Completable rather than as a throw when the method is
 * called.
 */
package com.pritelor.library.feature.recommendations.app.data.remote

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the registered APIs in memory.
 */
open class DefaultRecommendationsApiRegistry : RecommendationsApiRegistry {

    private val apis = ConcurrentHashMap<String, RecommendationsApi<*>>()

    override fun register(source: String, api: RecommendationsApi<*>) {
        apis[source] = api
    }

    protected fun requireApi(source: String): RecommendationsApi<*> =
        apis[source] ?: throw IllegalArgumentException("No recommendations API registered for source $source")

    override fun getRecommendations(
        source: String,
        objectTypes: List<RecommendationObjectType>
    ): Single<List<ApiRecommendation>> {
        return Single.create { emitter ->
            val api = requireApi(source)
            // An API that is unavailable for these types yields an empty list instead of an error,
            // so callers need not check availability first.
            if (!api.isAvailable(objectTypes)) {
                emitter.onSuccess(emptyList())
                return@create
            }
            api.loadRecommendations(objectTypes, object : RecommendationsApi.Callback {
                override fun onSuccess(recommendations: List<ApiRecommendation>) {
                    emitter.onSuccess(recommendations)
                }

                override fun onError(error: String?) {
                    // tryOnError drops the error instead of sending it to the global Rx handler
                    // when the Single is already finished or disposed.
                    emitter.tryOnError(
                        RuntimeException("Loading recommendations from $source failed: $error")
                    )
                }
            })
        }
    }

    override fun rate(source: String, recommendation: ApiRecommendation, positive: Boolean): Completable {
        return Completable.defer { requireApi(source).rate(recommendation, positive) }
    }
}
