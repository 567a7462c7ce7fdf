/*
 * Base holder that keeps the view binding and passes it, with each item, to bindItem. bindItem
 * receives the base card type, so each subclass checks the item's type itself.
 */
package com.pritelor.library.feature.today.view

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class CarouselCardVH<VB : ViewBinding, T : CarouselCardVM>(
    binding: VB
) : RecyclerView.ViewHolder(binding.root) {

    protected val binding = binding

    fun bind(item: CarouselCardVM) {
        bindItem(binding, item)
    }

    abstract fun bindItem(binding: VB, item: CarouselCardVM)
}
