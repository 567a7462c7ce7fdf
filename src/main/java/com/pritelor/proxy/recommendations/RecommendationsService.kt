/*
 * Contract for fetching recommendations by an optional object id, phrase, type and subtype.
 */
package com.pritelor.proxy.recommendations

interface RecommendationsService {
    suspend fun recommendations(
        objectId: String?,
        phrase: String?,
        type: String?,
        subtype: String?
    ): ProxyRecommendationsResponse
}
