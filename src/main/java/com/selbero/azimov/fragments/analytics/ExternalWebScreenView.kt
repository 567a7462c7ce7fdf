/*
 * Reports an external web page view through WebScreenView, passing false, and writes the Nav
 * target url under "url" on each call.
 */
package com.selbero.azimov.fragments.analytics

import com.selbero.azimov.pojo.Nav

class ExternalWebScreenView(private val nav: Nav) : WebScreenView(nav, false) {

    override fun getName(): String = "external web page"

    override fun getAttributes(): Map<String, Any?> {
        parameters["url"] = nav.targetUrl
        return parameters
    }

}
