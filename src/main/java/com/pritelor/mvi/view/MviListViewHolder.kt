package com.pritelor.mvi.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A view holder of an [MviListAdapter] that binds one item.
 */
abstract class MviListViewHolder<VM>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Shows the given item.
     */
    abstract fun bind(item: VM)
}
