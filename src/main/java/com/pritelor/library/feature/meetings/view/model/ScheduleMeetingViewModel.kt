/*
 * Adapts a scheduled meeting's raw fields to the TemporalItemViewModel contract, exposing the id
 * as key, the venue as description and the extra data as details. The getters only forward the
 * constructor values, and actions is fixed to an empty map. getChangesFrom reports how a
 * DefaultScheduleSessionViewModel differs from this item. equals and hashCode compare the same
 * fields, leaving out actions.
 */
package com.pritelor.library.feature.meetings.view.model

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.TemporalItemViewModel
import java.time.ZonedDateTime

class ScheduleMeetingViewModel(
        private val id: ObjectIdentifier,
        override val title: String,
        private val timeStart: ZonedDateTime?,
        private val timeStop: ZonedDateTime?,
        private val venue: String?,
        override val section: ScheduleSectionViewModel,
        private val extraData: Map<String, Any>?): TemporalItemViewModel {

    /**
     * Always empty, which is why equals and hashCode can leave it out.
     */
    override val actions: Map<ActionType, ActionModel> = emptyMap()

    override val key: ObjectIdentifier
        get() = id

    override val endTime: ZonedDateTime?
        get() = timeStop

    override val startTime: ZonedDateTime?
        get() = timeStart

    override val description: String?
        get() = venue

    override val details: Map<String, Any>?
        get() = extraData

    /**
     * Returns the changed fields mapped to the other item's values, or null when item is of
     * another type or nothing differs. The keys use this class's constructor names (timeStop,
     * timeStart, venue, extraData) rather than the interface property names. Example: if only the
     * venue differs, the result is {"venue": item.description}.
     */
    override fun getChangesFrom(item: TemporalItemViewModel): Map<String, Any?>? {
        if (item is DefaultScheduleSessionViewModel) {
            val changes = mutableMapOf<String, Any?>()

            if (title != item.title) {
                changes["title"] =  item.title
            }

            if (endTime != item.endTime) {
                changes["timeStop"] = item.endTime
            }

            if (startTime != item.startTime) {
                changes["timeStart"] = item.startTime
            }

            if (description != item.description) {
                changes["venue"] =  item.description
            }

            if (section != item.section) {
                changes["section"] =  item.section
            }

            if (actions != item.actions) {
                changes["actions"] =  item.actions
            }

            // time is not declared in this class; a difference in it is reported under the key
            // "day".
            if (time != item.time) {
                changes["day"] =  item.time
            }

            if (details != item.details) {
                changes["extraData"] =  item.details
            }

            // An empty map is never returned, so null is the only "no change" result.
            if (changes.isNotEmpty()) {
                return changes
            }
        }

        return null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other is ScheduleMeetingViewModel) {
            return key == other.key &&
                    title == other.title &&
                    endTime == other.endTime &&
                    startTime == other.startTime &&
                    description == other.description &&
                    section == other.section &&
                    details == other.details
        } else {
            return false
        }
    }

    /**
     * The nullable fields use Kotlin's null-safe hashCode, which gives 0 for null, so a missing
     * time, venue or details still hashes. The fields match those compared in equals.
     */
    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + section.hashCode()
        result = 31 * result + details.hashCode()
        return result
    }

    override fun toString(): String {
        return "ScheduleMeetingViewModel(id=$key, title=$title, timeStart=$startTime, timeStop=$endTime, venue=$description, section=$section, extraData=$details)"
    }
}
