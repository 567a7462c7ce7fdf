/*
 * Binds a drawer menu row for the surveys feature by wiring click, title and icon on
 * DrawerMenuItem rows. When the row's action names no object, it fills in the current event taken
 * from the app info component. MenuItem types other than DrawerMenuItem are left unbound.
 */
package com.pritelor.library.feature.surveys.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.DrawerMenuItem
import com.pritelor.core.navigation.view.item.MenuItem
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolder
import com.pritelor.core.navigation.view.viewholder.setIcon
import com.pritelor.core.navigation.view.viewholder.setOnClick
import com.pritelor.core.navigation.view.viewholder.setTitle
import com.selbero.azimov.R

import org.json.JSONObject

class SurveysMenuItemVH(
    itemView: View,
    private val product: Product
) : MenuItemViewHolder(itemView) {

    /**
     * Both views are looked up once, at construction, so the inflated layout must contain
     * menu_item_icon and menu_item_title.
     */
    override val iconView: ImageView = itemView.findViewById(R.id.menu_item_icon)
    override val titleView: TextView = itemView.findViewById(R.id.menu_item_title)

    override fun bind(menuItem: MenuItem, theme: DrawerMenuTheme) {
        if (menuItem is DrawerMenuItem) {
            setOnClick(menuItem)
            setTitle(menuItem.title, theme)
            setIcon(menuItem.icon(), theme.isHideImage)
            // Without a linked object, link the menu item to the current event
            if (menuItem.action().getString("obj_types") == "" &&
                menuItem.action().getString("id") == ""
            ) {
                val infoProvider =
                    product.getAppComponent(AppInfoProvider::class.java)
                // createInfo() is called on each bind that reaches this branch, and putAll writes
                // into the JSONObject that action() returns.
                menuItem.action().putAll(
                    JSONObject()
                        .put("obj_types", "event")
                        .put("id", infoProvider.createInfo().eventCode)
                )
            }
        }
    }
}
