/*
 * Shows carousel cards in a RecyclerView and diffs each submitted list in the background, first by
 * card id and then by full equality. An item's class picks its view type. The three built-in card
 * models get fixed negative types. Any other model gets the index of its exact class among
 * transformerMap's keys, and onCreateViewHolder uses that index to pick the factory at the same
 * position among the map's values. Every holder receives the shared action recycler, layout config
 * and click callback.
 */
package com.pritelor.library.feature.today.view

import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.actions.config.ActionLayoutConfig

open class CarouselAdapter(
    private val actionViewRecycler: ActionViewRecycler,
    private val actionLayoutConfig: ActionLayoutConfig,
    private val onClick: (TodayViewIntent) -> Unit,
    private val transformerMap: Map<Class<CarouselCardVM>, ((ViewGroup, ActionViewRecycler, ActionLayoutConfig, onClick: (TodayViewIntent) -> Unit) -> CarouselCardVH<*, *>?)>
) : ListAdapter<CarouselCardVM, CarouselCardVH<*, *>>(
    AsyncDifferConfig.Builder(
        object : DiffUtil.ItemCallback<CarouselCardVM>() {
            override fun areItemsTheSame(oldItem: CarouselCardVM, newItem: CarouselCardVM): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: CarouselCardVM, newItem: CarouselCardVM): Boolean =
                oldItem == newItem
        }
    ).build()
) {

    // Runs after each diff is applied. When the list held only the schedule card and now ends with
    // it after other cards, for example [schedule] becoming [login, session, schedule], every row
    // is also rebound on top of the diff's own updates.
    override fun onCurrentListChanged(
        previousList: MutableList<CarouselCardVM>,
        currentList: MutableList<CarouselCardVM>
    ) {
        if (previousList.size == 1 && previousList[0].id == ScheduleCardId &&
            currentList.size > 1 && currentList.last().id == ScheduleCardId
        ) {
            // The lone schedule card was joined by other cards: rebind everything
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: CarouselCardVH<*, *>, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselCardVH<*, *> {
        // Built-in cards use negative view types; other cards use their index in transformerMap
        return when (viewType) {
            -3 -> TemporalCarouselCardVH(
                parent,
                actionViewRecycler,
                actionLayoutConfig,
                onClick
            )
            -2 -> SessionCarouselCardVH(
                parent,
                actionViewRecycler,
                actionLayoutConfig,
                onClick
            )
            -1 -> GenericCarouselCardVH(parent, onClick)
            else -> transformerMap.values.toList().getOrNull(viewType)
                ?.invoke(parent, actionViewRecycler, actionLayoutConfig, onClick)
                ?: throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    // A map's keys and values iterate in matching order, so the index returned here points at the
    // factory for this class. The class must equal a key exactly, so a subclass of a registered
    // model throws. With keys [A, B], an item of class B gets type 1 and is built by the second
    // factory. A factory that returns null also ends in the unknown view type exception.
    override fun getItemViewType(position: Int): Int = getItem(position).let { item ->
        when (item) {
            is GenericCarouselCardVM -> -1
            is SessionCarouselCardVM -> -2
            is TemporalCarouselCardVM -> -3
            else -> transformerMap.keys.indexOf(item::class.java)
                .takeIf { it > -1 } ?: throw IllegalArgumentException("Unknown item: ${item::class}")
        }
    }
}
