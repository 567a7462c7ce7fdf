/*
 * Adapts a list of MenuItem to view holders created by MenuItemViewHolderFactory, which also
 * decides each row's view type. Binding passes the shared theme to the holder and marks the row at
 * selectedPosition as selected. Recycling unbinds the holder and clears its click state.
 */
package com.pritelor.core.navigation.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.navigation.view.item.MenuItem
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolder
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolderFactory

class MenuItemAdapter(
    private val theme: DrawerMenuTheme,
    private val factory: MenuItemViewHolderFactory
) : RecyclerView.Adapter<MenuItemViewHolder>() {

    /**
     * Any assignment rebinds every row, including assigning an equal list.
     */
    var items: List<MenuItem> = emptyList<MenuItem>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * -1 means no row is selected, since positions start at 0. Changing this alone does not
     * redraw; it takes effect at the next bind.
     */
    var selectedPosition: Int = -1

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
        return factory.createViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        holder.bind(items[position], theme)
        // Set on every bind because holders are reused. With selectedPosition 2, only row 2 is
        // shown as selected.
        holder.itemView.isSelected = position == selectedPosition
    }

    /**
     * Clearing the listener, clickability and tag keeps a reused holder from carrying the previous
     * item's click handling or data.
     */
    override fun onViewRecycled(holder: MenuItemViewHolder) {
        super.onViewRecycled(holder)

        holder.unbind()

        holder.itemView.apply {
            setOnClickListener(null)
            isClickable = false
            tag = null
        }
    }

    override fun getItemViewType(position: Int) = factory.getViewType(items[position])

}
