package com.pritelor.library.feature.filters.analytics

import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav

/**
 * The filters screen as reported to analytics. Path and title are read once, at construction.
 */
class FiltersScreenView(
	nav: Nav,
	title: String?
) : ScreenView {
	private val screenName = "filters"

	private val screenPath = nav.buildUrl( false )

	private val screenTitle: String? = title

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
