/*
 * Reports an embedded web page view through WebScreenView, passing true, and stores the Nav target
 * url under "url".
 */
package com.selbero.azimov.fragments.analytics

import com.selbero.azimov.pojo.Nav

class EmbeddedWebScreenView(private val nav: Nav) : WebScreenView(nav, true) {

    override fun getName(): String = "web page"

    override fun getAttributes(): Map<String, Any?> {
        parameters["url"] = nav.targetUrl
        return parameters
    }
}
