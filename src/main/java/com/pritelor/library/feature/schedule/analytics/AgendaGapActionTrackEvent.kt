/*
 * Builds an analytics event for an action on an agenda gap. The gap's date, start and end times,
 * title and session count are captured once, at construction, under a fixed event name.
 */
package com.pritelor.library.feature.schedule.analytics

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.library.feature.schedule.view.model.ScheduleGapViewModel
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

class AgendaGapActionTrackEvent(
	gapViewModel: ScheduleGapViewModel,
	gapTitle: String?
) : TrackEvent {
	private val eventName = "agenda_gap_action.v1"

	private val properties = mapOf(
		"gapDate" to formatDate(gapViewModel.time),
		"gapStartTime" to formatTime(gapViewModel.timeStart),
		"gapEndTime" to formatTime(gapViewModel.timeStop),
		"gapTitle" to gapTitle,
		"gapSessionCount" to gapViewModel.sessionCount
	)

	private fun formatDate(time: ZonedDateTime): String {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd").format(time)
	}


	/**
	 * Converting to an offset date time prints the wall-clock time at the value's own offset, so a
	 * 14:05 start is sent as 14:05:00.
	 */
	private fun formatTime(time: ZonedDateTime): String {
		//formatted from the offset date time
		return DateTimeFormatter.ofPattern("HH:mm:ss").format(time.toOffsetDateTime())
	}

	override val attributes: Map<String, Any?> get() {
		return properties
	}

	override val name: String get() {
		return eventName
	}
}
