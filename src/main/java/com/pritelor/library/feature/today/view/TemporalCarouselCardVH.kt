/*
 * Shows one time-based card in the today carousel. It binds the same way as the session card,
 * except that the card click uses the item's own uri. The constructor inflates the card unattached
 * and sets up the action row once. Each bind fills the title, subtitle and actions, and both row
 * actions and card clicks go to the shared onClick callback.
 */
package com.pritelor.library.feature.today.view

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.actions.integration.view.PrimaryActionLayoutManager
import com.pritelor.library.feature.schedule.actions.config.ActionLayoutConfig
import com.pritelor.library.feature.schedule.databinding.TodayCarouselTemporalBinding

internal class TemporalCarouselCardVH(
    parent: ViewGroup,
    private val actionViewRecycler: ActionViewRecycler,
    private val actionLayoutConfig: ActionLayoutConfig,
    private val onClick: (TodayViewIntent) -> Unit,
) : CarouselCardVH<TodayCarouselTemporalBinding, GenericCarouselCardVM>(
    binding = TodayCarouselTemporalBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false,
    ),
) {
    init {
        with(binding.row) {
            recycler = actionViewRecycler
            actionOnClick = {
                onClick(TodayViewIntent.Action(it, TodayViewIntent.ActionSource.Carousel))
            }
            layoutManager = PrimaryActionLayoutManager(actionLayoutConfig.primaryActions, emptySet())
        }
    }

    override fun bindItem(binding: TodayCarouselTemporalBinding, item: CarouselCardVM) = binding.onBind(item)

    fun TodayCarouselTemporalBinding.onBind(item: CarouselCardVM) {
        // Other CarouselCardVM types are ignored.
        if (item !is TemporalCarouselCardVM) return
        titleView.text = item.time.first
        titleView.contentDescription = item.time.second

        subtitleView.text = item.body
        row.setActions(item.actions ?: emptyMap())
        // The listener is replaced on every bind, so it reads the current item, and with a null
        // uri a click does nothing.
        root.setOnClickListener {
            if (item.uri != null) {
                onClick(TodayViewIntent.DeepLink(item.uri))
            }
        }
    }
}
