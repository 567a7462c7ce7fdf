/*
 * Builds the analytics event for a side menu item click, with a fixed versioned name and
 * attributes read once from the item when the event is constructed.
 */
package com.pritelor.core.navigation.analytics

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.core.navigation.view.item.DrawerMenuItem

class SideMenuNavigationClickTrackEvent(drawerMenuItem: DrawerMenuItem) : TrackEvent {

    override val name
        get() = eventName

    override val attributes
        get() = params

    private val eventName: String = "side_menu_navigation_click.v1"
    private val params = mutableMapOf<String, Any?>(
        Pair("link", drawerMenuItem.link.toString()),
        Pair("title", drawerMenuItem.title),
        Pair(
            "params",
            drawerMenuItem.params?.run {
                // Empty params are reported as null, the same as missing ones.
                isNotEmpty().let {
                    if (it) this else null
                }
            }
        ),
        Pair(
            "options",
            drawerMenuItem.options.run {
                // Options with no entries become null; otherwise each key is copied with its value
                // into a plain map.
                if (length() == 0) null else keys().asSequence().associateWith { key -> get(key) }
            }
        ),
        Pair("menuItemId", drawerMenuItem.menuItemId)
    ).toMap()
}
