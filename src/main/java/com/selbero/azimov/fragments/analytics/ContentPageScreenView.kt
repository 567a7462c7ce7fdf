/*
 * Reports a content page view on top of WebScreenView, passing false to it and adding the page's
 * name and serial to the inherited parameters.
 */
package com.selbero.azimov.fragments.analytics

import com.selbero.azimov.model.HtmlPage
import com.selbero.azimov.pojo.Nav

class ContentPageScreenView(nav: Nav, private val htmlPage: HtmlPage)
    : WebScreenView(nav, false) {

    override fun getName(): String = "content page"

    /**
     * Each call writes both keys into the same inherited map and returns it, so repeated calls
     * overwrite the keys rather than adding more.
     */
    override fun getAttributes(): Map<String, Any?> {
        parameters["title"] = htmlPage.name()
        parameters["objectId"] = htmlPage.serial
        return parameters
    }

}
