/*
 * Syncs recommendations only after login is confirmed, fetching each configured sync target from
 * the remote repository in parallel. It needs only completion, so it ignores the fetched items.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.RecommendationsConfig
import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import com.pritelor.library.feature.recommendations.app.data.RecommendationsRepository
import io.reactivex.Completable

class DefaultSyncRecommendationsUseCase(
    private val config: RecommendationsConfig,
    private val repository: RecommendationsRepository
) : SyncRecommendationsUseCase {

    override fun syncRecommendations(loginInteractor: LoginInteractor): Completable {
        // filter { it } drops false. If observeLoggedIn emits only false and completes, the result
        // completes without any fetch.
        return loginInteractor.observeLoggedIn().filter { it }.flatMapCompletable {
            // merge subscribes to all fetches at once. An error from any one fails the whole
            // Completable.
            Completable.merge(
                config.getSyncDtos().map {
                    // Each SyncDTO becomes a one-item object type list. fromObservable discards
                    // emissions and completes when the remote observable does.
                    Completable.fromObservable(
                        repository.getRecommendationsRemote(
                            it.source,
                            listOf(
                                RecommendationObjectType(
                                    it.type,
                                    it.subtype
                                )
                            )
                        )
                    )
                }
            )
        }
    }
}
