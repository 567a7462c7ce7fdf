/*
 * Holds one session row of the schedule and exposes its fields a second time under other names
 * (startTime, endTime, description, details) that only read the primary properties. getChangesFrom
 * compares it field by field with another session row and collects the other row's differing
 * values by name.
 */
package com.pritelor.library.feature.schedule.view.model

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

data class DefaultScheduleSessionViewModel(
        private val id: ObjectIdentifier,
        override val title: String,
        override val timeStart: ZonedDateTime?,
        override val timeStop: ZonedDateTime?,
        override val isTba: Boolean,
        override val venue: String?,
        override val actions: Map<ActionType, ActionModel>,
        override val section: ScheduleSectionViewModel,
        override val extraData: Map<String, Any>?,
        override val pictureUrl: String?,
        override val subtitle: String?,
        override val timeDisplay: String?
) : ScheduleSessionViewModel {
    override val key: ObjectIdentifier = id

    override val startTime: ZonedDateTime?
        get() = timeStart

    override val endTime: ZonedDateTime?
        get() = timeStop

    /**
     * The description is the venue itself, not a separate value.
     */
    override val description: String?
        get() = venue

    override val details: Map<String, Any>?
        get() = extraData

    // Returns the other item's changed values keyed by property name, or null if nothing differs
    // or the item is not a session.
    override fun getChangesFrom(item: TemporalItemViewModel): Map<String, Any?>? {
        // Any other item type yields null, the same result as an unchanged session, so null alone
        // does not tell these two cases apart.
        if (item !is DefaultScheduleSessionViewModel) return null

        val changes = mutableMapOf<String, Any?>()

        // The id is not compared, so two sessions with different keys but equal fields still yield
        // null.
        if (title != item.title) {
            changes["title"] = item.title
        }

        if (timeStart != item.timeStart) {
            changes["timeStart"] = item.timeStart
        }

        if (timeStop != item.timeStop) {
            changes["timeStop"] = item.timeStop
        }

        if (isTba != item.isTba) {
            changes["isTba"] = item.isTba
        }

        if (venue != item.venue) {
            changes["venue"] = item.venue
        }

        // Sections compare with equals; for a DaySectionViewModel that means comparing the wrapped
        // day.
        if (section != item.section) {
            changes["section"] = item.section
        }

        if (actions != item.actions) {
            changes["actions"] = item.actions
        }

        // The time property is not set in this class, and its change is stored under the name
        // "day" rather than "time".
        if (time != item.time) {
            changes["day"] = item.time
        }

        if (extraData != item.extraData) {
            changes["extraData"] = item.extraData
        }

        if (pictureUrl != item.pictureUrl) {
            changes["pictureUrl"] = item.pictureUrl
        }

        if (subtitle != item.subtitle) {
            changes["subtitle"] = item.subtitle
        }

        if (timeDisplay != item.timeDisplay) {
            changes["timeDisplay"] = item.timeDisplay
        }

        // For example, if only venue and subtitle differ, the map holds exactly those two entries
        // with the other item's values.
        return if (changes.isNotEmpty()) {
            changes
        } else {
            null
        }
    }
}
