/*
 * Describes the direct message inbox screen for analytics. The path and title come from the Nav,
 * and there are never any attributes.
 */
package com.selbero.azimov.fragments.analytics

import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav

class DirectMessageInboxScreenView(private val nav: Nav) : ScreenView {

    override fun getPath(): String = nav.buildUrl(false)

    override fun getAttributes(): Map<String, Any?> = mutableMapOf()

    override fun getName(): String = "direct message inbox"

    override fun getTitle(): String? = nav.title
}
