/*
 * Turns navigation data into drawer items. A row becomes a DrawerMenuItem whose link, query
 * parameters and Nav all come from the row's uri. A section becomes a SectionMenuItem that carries
 * only its title.
 */
package com.pritelor.core.navigation.view.item

import com.pritelor.core.navigation.domain.NavMenuItem
import com.pritelor.core.navigation.domain.NavMenuSection
import com.pritelor.core.navigation.util.MenuLinkQueryUtil
import com.selbero.azimov.pojo.Nav
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds the drawer's menu items from the navigation rows.
 */
open class MenuItemViewFactory {

    open fun toMenuItem(item: NavMenuItem): MenuItem {
        // Options that are empty or not JSON count as no options.
        val options = try {
            if (item.options.isBlank()) JSONObject() else JSONObject(item.options)
        } catch (e: JSONException) {
            JSONObject()
        }
        // The uri is read three times, so a row's link, params and nav always describe the same
        // target.
        return DrawerMenuItem(
            menuItemId = item.id,
            title = item.title,
            iconName = item.icon,
            link = item.uri,
            params = MenuLinkQueryUtil.getQueryParameters(item.uri),
            options = options,
            nav = Nav(item.uri)
        )
    }

    /**
     * The header keeps only the section's title, so a header row has no link, icon or click
     * action.
     */
    open fun forHeader(section: NavMenuSection): MenuItem = SectionMenuItem(section.title)
}
