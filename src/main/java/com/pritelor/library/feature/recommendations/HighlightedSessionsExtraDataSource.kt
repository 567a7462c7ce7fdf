/*
 * Builds extra data for a list of schedule item ids by combining recommendation results with
 * featured sessions into one stream. Recommendations are matched back to the requested ids, and
 * featured sessions are loaded for a fixed context. Both streams are zipped, so each emission
 * joins one recommendation list with one featured list.
 */
package com.pritelor.library.feature.recommendations

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.ExtraDataSource
import com.pritelor.library.feature.schedule.api.domain.ScheduleRecommendationsUseCase
import com.pritelor.library.feature.schedule.api.domain.model.ExtraData
import com.pritelor.library.feature.schedule.domain.FeaturedSessionsUseCase
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class HighlightedSessionsExtraDataSource(
        private val recommendationsUseCase: ScheduleRecommendationsUseCase?,
        private val featuredSessionsUseCase: FeaturedSessionsUseCase
): ExtraDataSource {

    override fun getExtraData(ids: List<ObjectIdentifier>): Observable<List<ExtraData>> {
        // Each requested id yields one entry holding the first recommended session whose subject
        // equals that id, or null. Example: ids [a, b] with a recommendation only for b give [(a,
        // null), (b, session)]. Without a use case, a single empty list is emitted.
        val recommendations = recommendationsUseCase
                ?.getRecommendations(ids)
                ?.map { recommendedSessions ->
                    ids
                            .map { id ->
                                val recommendedSession = recommendedSessions
                                        .firstOrNull { session ->
                                            session.subject == id
                                        }

                                ExtraData(id,  KIND_RECOMMENDATION, recommendedSession)
                            }
                }
                ?: Observable.just(emptyList())

        val featuredSessions = featuredSessionsUseCase
                .loadFeaturedSessions(FEATURING_CONTEXT)
                .map { sessionViewModels ->
                    sessionViewModels.map { s ->
                        ExtraData(s.objectIdentifier, KIND_FEATURED, s)
                    }
                }

        // zip pairs emissions in order and completes with the shorter stream, so with no
        // recommendations use case at most one combined list is produced. Recommendation entries
        // come before featured ones.
        return Observable
                .zip(
                        recommendations,
                        featuredSessions,
                        BiFunction { t1, t2 ->
                            t1 + t2
                        }
                )
    }

    companion object {

        const val KIND_RECOMMENDATION = "recommendation"
        const val KIND_FEATURED = "featured"
        const val FEATURING_CONTEXT = "featured_phrase"
    }

}
