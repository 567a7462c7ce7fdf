/*
 * One configured sync target. DefaultSyncRecommendationsUseCase fetches each one separately.
 */
package com.pritelor.library.feature.recommendations.app.domain

data class SyncDTO(
    val source: String,
    val type: String,
    val subtype: String?
)
