/*
 * Describes the event list screen, reported under the name "session list", with the Nav path and
 * title and empty attributes.
 */
package com.selbero.azimov.fragments.analytics

import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav

class EventListScreenView(private val nav: Nav) : ScreenView {

    override fun getPath(): String = nav.buildUrl(false)

    override fun getAttributes(): Map<String, Any?> = mutableMapOf()

    override fun getName(): String = "session list"

    override fun getTitle(): String? = nav.title
}
