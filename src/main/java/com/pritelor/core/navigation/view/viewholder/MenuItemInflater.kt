package com.pritelor.core.navigation.view.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Creates the view holder of a drawer row; each screen supplies one for its entries.
 */
fun interface MenuItemInflater {
    fun create(inflater: LayoutInflater, group: ViewGroup?): MenuItemViewHolder
}
