/*
 * Draws a header row in the drawer menu that cannot be focused or clicked. The companion inflates
 * the row layout. bind either shows a SectionMenuItem's title, styled by the theme, or hides the
 * row.
 */
package com.pritelor.core.navigation.view.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.MenuItem
import com.pritelor.core.navigation.view.item.SectionMenuItem
import com.selbero.azimov.R

/**
 * Holds a section header menu item.
 *
 * @param itemView [View]
 */
class SectionMenuItemVH(itemView: View) : MenuItemViewHolder(itemView) {

    override val iconView: ImageView? = null

    override val titleView: TextView = itemView.findViewById(R.id.row_menudrawer_header)

    /**
     * Rows whose item is not a section, or whose section title is blank (for example "  "), are
     * set to GONE so they take no space.
     */
    override fun bind(menuItem: MenuItem, theme: DrawerMenuTheme) = when {
        menuItem is SectionMenuItem && menuItem.title.isNotBlank() -> {
            bindTitle(menuItem, theme)
            itemView.visibility = View.VISIBLE
        }
        else -> {
            itemView.visibility = View.GONE
        }
    }.also {
        // The also block runs after either branch, so the row stays unfocusable and unclickable
        // even when it is shown.
        itemView.isFocusable = false
        itemView.isClickable = false
    }

    private fun bindTitle(item: SectionMenuItem, theme: DrawerMenuTheme) {
        titleView.text = when {
            // With uppercasing on, "Settings" is shown as "SETTINGS"; color and size always come
            // from the theme.
            theme.isHeaderTextUppercase -> item.title.uppercase()
            else -> item.title
        }
        titleView.setTextColor(theme.headerColor)
        titleView.textSize = theme.headerTextSize
    }

    companion object : MenuItemInflater {
        override fun create(inflater: LayoutInflater, group: ViewGroup?): MenuItemViewHolder =
            SectionMenuItemVH(inflater.inflate(R.layout.Y1, group, false))
    }
}
