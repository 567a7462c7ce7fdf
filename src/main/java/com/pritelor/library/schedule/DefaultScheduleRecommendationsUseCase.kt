/*
 * Turns recommendations for a list of object identifiers into schedule recommendations. A filtered
 * recommendations request and a session-object lookup are made for the same ids, and the results
 * are combined. Each filtered item is then paired with its looked-up identifier. Failures from
 * either source are logged and end the stream quietly.
 */
package com.pritelor.library.schedule

import com.pritelor.core.model.CanonicalTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.recommendations.app.data.RecommendationsRepository
import com.pritelor.library.feature.recommendations.app.domain.Filter
import com.pritelor.library.feature.recommendations.app.domain.FilteredRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.FilteredRequest
import com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO
import com.pritelor.library.feature.schedule.api.domain.ScheduleRecommendationsUseCase
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleRecommendation
import com.selbero.azimov.util.Log
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

class DefaultScheduleRecommendationsUseCase(
    private val recommendationsUseCase: FilteredRecommendationsUseCase,
    private val recommendationsRepository: RecommendationsRepository
) : ScheduleRecommendationsUseCase {
    /**
     * Emits a new list whenever either source emits. A failure completes the stream with no items
     * instead of signalling an error, so callers cannot tell a failure from an empty source.
     */
    override fun getRecommendations(ids: List<ObjectIdentifier>): Observable<List<ScheduleRecommendation>> {
        // combineLatest waits until both sources have emitted at least once, then pairs the latest
        // value of each. If either source never emits, nothing is produced.
        return Observables.combineLatest(
            recommendationsUseCase.fetchFilteredRecommendations(
                FilteredRequest(
                    null,
                    listOf(ObjectTypeDTO("e")),
                    Filter(null, ids.map { it.id }),
                    false
                )
            ),
            recommendationsRepository.getSessionObjects(ids.map { it.id })
        )
            .map { (filteredResponse, recommendations) ->
                filteredResponse.recommendations.map { filteredRecommendation ->
                    val objectIdentifier =
                        recommendations[filteredRecommendation.objectId] ?: ObjectIdentifier(
                            CanonicalTypes.sessionType,
                            filteredRecommendation.objectId
                        )
                    // An objectId missing from the session-object lookup falls back to an
                    // identifier of the canonical session type with that same id. Every filtered
                    // item therefore yields exactly one result, in response order.
                    ScheduleRecommendation(
                        subject = objectIdentifier,
                        recommendationType = filteredRecommendation.recommendationType,
                        recommendationPhrase = filteredRecommendation.recommendationPhrase,
                        recommendationIds = filteredRecommendation.recommendationIds
                    )
                }
            }
            .doOnError { e ->
                Log.verbose(
                    "DefaultScheduleRecommendationsUseCase",
                    "Error returned from recommendations API: $e"
                )
            }
            .onErrorResumeNext(Observable.empty())
    }
}
