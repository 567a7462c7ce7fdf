package com.pritelor.core.navigation.view.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.core.navigation.view.item.DrawerMenuItem
import com.pritelor.core.navigation.view.item.MenuItem
import com.pritelor.core.navigation.view.item.SectionMenuItem

/**
 * Creates the drawer's rows: section headers, and for each entry the row of the screen it opens
 * (registered by screen path), else a standard row.
 */
open class MenuItemViewHolderFactory {

    private val inflatersByPath = LinkedHashMap<String, MenuItemInflater>()

    /**
     * The view type is the index in this list.
     */
    private val inflaters = mutableListOf<MenuItemInflater>(SectionMenuItemVH, StandardMenuItemVH)

    /**
     * Registers the row of the screen with the given path.
     */
    @Synchronized
    open fun register(path: String, inflater: MenuItemInflater) {
        inflatersByPath[path] = inflater
        if (!inflaters.contains(inflater)) {
            inflaters.add(inflater)
        }
    }

    @Synchronized
    open fun getViewType(item: MenuItem): Int = when (item) {
        is SectionMenuItem -> SECTION_VIEW_TYPE
        is DrawerMenuItem -> item.nav.path?.let { inflatersByPath[it] }?.let { inflaters.indexOf(it) } ?: STANDARD_VIEW_TYPE
        else -> STANDARD_VIEW_TYPE
    }

    @Synchronized
    open fun createViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder =
        inflaters.getOrElse(viewType) { StandardMenuItemVH }.create(LayoutInflater.from(parent.context), parent)

    private companion object {
        const val SECTION_VIEW_TYPE = 0
        const val STANDARD_VIEW_TYPE = 1
    }
}
