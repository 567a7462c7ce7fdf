/*
 * Takes the first emitted Preference and builds a new RecommendationFilter for each request. It
 * applies the request's on-now choice and object ids to that filter, then maps every
 * recommendation list from the wrapped use case through it. Each response pairs the filtered list
 * with the filter's current on-now state and whether it has results.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.RecommendationsConfig
import com.selbero.azimov.enums.DataObjectType
import com.selbero.azimov.interfaces.AccessRestrictionValidator
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.DataObject
import io.reactivex.Observable
import java.util.Calendar

/**
 * Fetches recommendations and narrows them with a [RecommendationFilter]: the "on now" time
 * window, the request's object ids and the access restrictions.
 */
class DefaultFilteredRecommendationsUseCase(
    private val recommendationsUseCase: RecommendationsUseCase,
    private val config: RecommendationsConfig,
    private val preference: Observable<Preference>,
    private val now: Calendar,
    private val accessValidator: AccessRestrictionValidator
) : FilteredRecommendationsUseCase {

    override fun fetchFilteredRecommendations(request: FilteredRequest): Observable<FilteredResponse> {
        // firstElement takes one preference snapshot, so later preference emissions don't rebuild
        // the filter; if preference completes without emitting, the request emits nothing.
        return preference.firstElement().toObservable().flatMap { prefs ->
            val recommendationFilter = RecommendationFilter(
                FILTER_SCOPE,
                config,
                prefs,
                now,
                accessValidator,
                ::toDataObject
            )
            // A request's showOnNow changes the stored choice; null keeps it.
            request.filter.showOnNow?.let { recommendationFilter.setShowOnNow(it) }
            recommendationFilter.setExcludedIds(request.filter.objectIds)

            recommendationsUseCase.fetchRecommendations(request).map { recommendations ->
                val filtered = recommendationFilter.filter(recommendations)
                FilteredResponse(
                    filtered,
                    recommendationFilter.isShowOnNow,
                    recommendationFilter.hasResults()
                )
            }
        }
    }

    /**
     * Returns null when the short type resolves to INVALID, so no data object is built from the id
     * in that case.
     */
    private fun toDataObject(recommendation: RecommendationDTO): DataObject? {
        val type = DataObjectType.getFromShortType(recommendation.objectType.type)
        return if (DataObjectType.INVALID == type) null else type.getDataObjectFromSerial(recommendation.objectId)
    }

    private companion object {
        const val FILTER_SCOPE = "RecommendationsScreen"
    }
}
