package com.pritelor.core.navigation.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.MenuItem

/**
 * A row of the navigation drawer.
 */
abstract class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The row's title, null when it has none.
     */
    abstract val titleView: TextView?

    /**
     * The row's icon, null when it has none.
     */
    abstract val iconView: ImageView?

    abstract fun bind(menuItem: MenuItem, theme: DrawerMenuTheme)

    /**
     * Called when the row is recycled; releases what [bind] started.
     */
    open fun unbind() {
    }
}
