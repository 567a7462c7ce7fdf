/*
 * Describes one schedule session as a temporal item whose key must be an ObjectIdentifier, adding
 * its own start and stop times, a TBA flag, venue, picture and display text.
 */
package com.pritelor.library.feature.schedule.view.model

import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

interface ScheduleSessionViewModel : TemporalItemViewModel {
    override val key: ObjectIdentifier
    val timeStart: ZonedDateTime?
    val timeStop: ZonedDateTime?
    val isTba: Boolean
    val venue: String?
    val extraData: Map<String, Any>?
    val pictureUrl: String?
    val timeDisplay: String?
}
