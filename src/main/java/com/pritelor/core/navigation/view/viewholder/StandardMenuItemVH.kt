/*
 * Draws a drawer row with a title and an icon. The companion inflates the row layout. bind passes
 * a DrawerMenuItem to setOnClick, setTitle and setIcon, and gives setIcon the theme's isHideImage
 * flag.
 */
package com.pritelor.core.navigation.view.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.DrawerMenuItem
import com.pritelor.core.navigation.view.item.MenuItem
import com.selbero.azimov.R

/**
 * Holds a standard drawer menu item.
 *
 * @param itemView [View]
 */
class StandardMenuItemVH(itemView: View) : MenuItemViewHolder(itemView) {

    override val titleView: TextView = itemView.findViewById(R.id.row_menudrawer_tab_name)
    override val iconView: ImageView = itemView.findViewById(R.id.menudrawer_tab_icon)

    /**
     * Items of any other type are ignored, and nothing already bound to this recycled row is
     * cleared.
     */
    override fun bind(menuItem: MenuItem, theme: DrawerMenuTheme) = when (menuItem) {
        is DrawerMenuItem -> {
            setOnClick(menuItem)
            setTitle(menuItem.title, theme)
            setIcon(menuItem.icon(), theme.isHideImage)
        }
        else -> Unit
    }

    companion object : MenuItemInflater {
        override fun create(inflater: LayoutInflater, group: ViewGroup?): MenuItemViewHolder =
            StandardMenuItemVH(inflater.inflate(R.layout.W1, group, false))
    }
}
