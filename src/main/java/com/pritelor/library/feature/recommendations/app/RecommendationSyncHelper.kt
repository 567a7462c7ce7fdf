/*
 * Runs one recommendation sync on the io scheduler and only logs the outcome. The recommendations
 * component is looked up through the Product singleton on each call, so it must already be
 * registered there. Errors are logged, not rethrown. For a CompositeException, each inner cause is
 * also logged with its index.
 */
package com.pritelor.library.feature.recommendations.app

import android.annotation.SuppressLint

import com.pritelor.core.model.Product
import com.pritelor.library.feature.recommendations.app.domain.LoginInteractor
import com.selbero.azimov.util.Log

import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers

class RecommendationSyncHelper {

    /**
     * The subscription is not kept, so callers cannot cancel or await the sync.
     */
    @SuppressLint("CheckResult")
    fun syncRecommendations() {
        Product.getInstance().getAppComponent(RecommendationsAppComponent::class.java)
            .getSyncRecommendationsUseCase()
            .syncRecommendations(LoginInteractor())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({
                Log.verbose(
                    "RecommendationSyncHelper",
                    "syncRecommendations: SUCCESS"
                )
            }, {
                Log.verbose(
                    "RecommendationSyncHelper",
                    "syncRecommendations: ERROR: $it"
                )
                if (it is CompositeException) {
                    it.exceptions.forEachIndexed { index, throwable ->
                        Log.verbose(
                            "RecommendationSyncHelper",
                            "    exception $index: $throwable"
                        )
                    }
                }
            })
    }
}
