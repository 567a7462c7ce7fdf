/*
 * Records an external link click from a Nav. The target url is always included, and the menu item
 * id and text are added only for menu entries.
 */
package com.selbero.azimov.fragments

import com.pritelor.analytics2.domain.TrackEvent
import com.selbero.azimov.pojo.Nav

class TopExternalTrackEvent(
    private val nav : Nav
) : TrackEvent {

    private val eventName: String = "external_link_click.v1"

    override val name: String
        get() = eventName

    override val attributes: Map<String, Any>
        get() = mutableMapOf<String, Any>().also {
            it["url"] = nav.targetUrl
            // A menuId of 0 or more adds both menu keys. A menuId of -1 or lower leaves only
            // "url".
            if(nav.menuId > -1){
                it["menuItemId"] = nav.menuId
                it["text"] = nav.menuText
            }
        }

}
