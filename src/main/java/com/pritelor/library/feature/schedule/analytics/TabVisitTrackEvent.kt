package com.pritelor.library.feature.schedule.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 * User has seen a "TAB" (viewpager page) on the schedule screen, either swiped/selected or been active when the screen first appeared
 */
class TabVisitTrackEvent(
	type: String, //e.g. "Schedule" or "My Agenda" or "Other"
	title: String, //e.g. the name of the viewpager tab
	index: Int //position of the tab
) : TrackEvent {
	private val eventName = "schedule_tab_visit.v1"

	/**
	 * index is the zero-based position from the page list, so the first tab reports 0.
	 */
	private val properties = mapOf(
		"type" to type,
		"title" to title,
		"index" to index
	)

	override val attributes: Map<String, Any> get() {
		return properties
	}

	override val name: String get() {
		return eventName
	}
}
