/*
 * Settings the recommendations feature reads: display flags, on-now timing offsets, match criteria
 * and mapping, and the sources to sync.
 */
package com.pritelor.library.feature.recommendations.app

import com.pritelor.library.feature.recommendations.app.domain.SyncDTO

interface RecommendationsConfig {
    fun getRespectsPermissions(): Boolean

    fun shouldShowAttendeeRowThumbnail(): Boolean

    fun shouldShowEmptyViewAddTagsButton(): Boolean

    fun isOnNowEnabled(): Boolean

    fun getOnNowShowBeforeStartOffset(): Long

    fun getOnNowHideTimeRemaining(): Long

    fun getMatchCriteria(): List<String>

    fun getIsFillerRandom(): Boolean

    fun getMatchMapping(): Map<String, String>

    fun getSyncDtos(): Set<SyncDTO>
}
