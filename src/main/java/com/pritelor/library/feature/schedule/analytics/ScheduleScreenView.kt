/*
 * Describes the schedule screen for analytics with a fixed name and no attributes. Its path and
 * title are read from the navigation entry once, when the object is built.
 */
package com.pritelor.library.feature.schedule.analytics

import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav

class ScheduleScreenView(
	nav: Nav
) : ScreenView {
	private val screenName = "schedule"

	private val screenPath = nav.buildUrl( false )

	private val screenTitle: String? = nav.title

	private val extras = emptyMap<String,Any>()

	override fun getAttributes(): Map<String, Any> {
		return extras
	}

	override fun getName(): String {
		return screenName
	}

	override fun getPath(): String {
		return screenPath
	}

	override fun getTitle(): String? {
		return screenTitle
	}
}
