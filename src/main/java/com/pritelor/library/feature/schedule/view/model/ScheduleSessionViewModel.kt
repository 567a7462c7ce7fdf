package com.pritelor.library.feature.schedule.view.model

import com.pritelor.core.model.ObjectIdentifier

sealed interface ScheduleSessionViewModel : TemporalItemViewModel {
    /**
     * Narrows key to ObjectIdentifier, so session keys are typed identifiers.
     */
    override val key: ObjectIdentifier
    val sessionId: String
    val isBookmarked: Boolean
}
