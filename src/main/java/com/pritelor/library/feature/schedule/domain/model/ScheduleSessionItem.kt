package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.library.feature.filters.domain.ActionFilterable
import com.pritelor.library.feature.filters.domain.CategoryFilterable
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem

interface ScheduleSessionItem : TemporalScheduleItem, ActionCloneable, ExtraDataClonable, CategoryFilterable,
    ActionFilterable {
    val timeDisplay: String?

    val title: String
    /**
     * name always returns title, so implementers supply only title.
     */
    override val name: String
        get() = title
}
