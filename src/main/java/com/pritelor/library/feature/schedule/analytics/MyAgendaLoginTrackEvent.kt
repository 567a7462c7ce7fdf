/*
 * Supplies a fixed event name and an empty attribute map, so the event carries nothing beyond its
 * name.
 */
package com.pritelor.library.feature.schedule.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 * clicked the "login" button on my agenda screen
 */
class MyAgendaLoginTrackEvent : TrackEvent {
	private val eventName = "my_agenda_login_click.v1"

	private val properties = emptyMap<String,Any>()

	override val attributes: Map<String, Any> get() {
		return properties
	}

	override val name: String get() {
		return eventName
	}
}
