/*
 * Supplies an analytics screen view's path and title from a Nav, and starts a shared parameter map
 * with the embedded flag for subclasses to extend.
 */
package com.selbero.azimov.fragments.analytics

import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav

abstract class WebScreenView(private val nav: Nav, embedded: Boolean) : ScreenView {

    protected val parameters = mutableMapOf<String, Any>()

    init {
        this.parameters["embedded"] = embedded
    }

    override fun getPath(): String {
        return nav.buildUrl(false)
    }

    override fun getTitle(): String? {
        return nav.title
    }
}
