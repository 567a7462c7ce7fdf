package com.pritelor.library.feature.schedule.api.domain.model

import com.pritelor.core.model.ObjectIdentifier

/**
 * A recommendation of one schedule object (subject), with the phrase shown on its row.
 */
data class ScheduleRecommendation(
    val subject: ObjectIdentifier,
    val recommendationType: String,
    val recommendationPhrase: String?,
    val recommendationIds: List<String>
)
