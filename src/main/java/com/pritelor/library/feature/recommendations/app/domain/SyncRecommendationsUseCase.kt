/*
 * Contract for syncing recommendations, gated on the login state the given LoginInteractor
 * reports.
 */
package com.pritelor.library.feature.recommendations.app.domain

import io.reactivex.Completable

interface SyncRecommendationsUseCase {

    fun syncRecommendations(loginInteractor: LoginInteractor): Completable
}
