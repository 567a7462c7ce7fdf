package com.pritelor.push.analytics

import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav

/**
 * The push inbox screen; path and title are read from nav on each call.
 */
class RichPushScreenView(private val nav: Nav) : ScreenView {

    override fun getPath(): String = nav.buildUrl(false)

    override fun getAttributes(): Map<String, Any?> = emptyMap()

    override fun getName(): String = "rich_push_inbox"

    override fun getTitle(): String? = nav.title
}
