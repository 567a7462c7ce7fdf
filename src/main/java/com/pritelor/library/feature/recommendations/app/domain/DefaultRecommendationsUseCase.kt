/*
 * Loads recommendations for a request from the repository, remotely or locally, then keeps only
 * those whose object type and recommendation type appear in the configured match mapping, renaming
 * their type, and converts the result to DTOs. The mapping is read once, when the use case is
 * built.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.RecommendationsConfig
import com.pritelor.library.feature.recommendations.app.data.Recommendation
import com.pritelor.library.feature.recommendations.app.data.RecommendationsRepository
import io.reactivex.Observable

class DefaultRecommendationsUseCase(
    config: RecommendationsConfig,
    private val repository: RecommendationsRepository,
    private val transformer: RecommendationDTOTransformer
) : RecommendationsUseCase {

    private val phrases = config.getMatchMapping()

    override fun fetchRecommendations(request: RecommendationsRequest): Observable<List<RecommendationDTO>> {
        val objectTypes = request.objectTypes.toRecommendationObjectTypes()
        val observable = if (request.isUseRemote) {
            repository.getRecommendations(request.source, objectTypes)
        } else {
            repository.getRecommendationsLocal(request.source, objectTypes)
        }
        // Phrases are attached before conversion, so each DTO carries the mapped recommendation
        // type. An empty input gives an empty list.
        return observable.map {
            attachPhrases(it)
        }.map {
            transformer.toDtos(it)
        }
    }

    /**
     * Keeps only recommendations whose "type:::recommendationType" key is mapped,
     * replacing their recommendation type with the mapped value.
     */
    private fun attachPhrases(list: List<Recommendation>): List<Recommendation> {
        return list.mapNotNull {
            // For example, type "event" and recommendationType "top" give the key "event:::top".
            val key = "${it.objectType.type}:::${it.recommendationType}"
            val phraseType = phrases[key]
            if(phraseType != null) {
                it.copy(recommendationType = phraseType)
            } else {
                null
            }
        }.toList()
    }
}
