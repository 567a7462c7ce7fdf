/*
 * Shows one session in the today carousel. The constructor inflates the card without attaching it
 * and sets up its action row once. Each bind then fills the title, subtitle and actions and sets a
 * card click that emits a deep link to /event for that session. Row actions and card clicks both
 * go out through the same onClick callback as TodayViewIntent values.
 */
package com.pritelor.library.feature.today.view

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.actions.integration.view.PrimaryActionLayoutManager
import com.pritelor.library.feature.schedule.actions.config.ActionLayoutConfig
import com.pritelor.library.feature.schedule.databinding.TodayCarouselSessionBinding

internal class SessionCarouselCardVH(
    parent: ViewGroup,
    private val actionViewRecycler: ActionViewRecycler,
    private val actionLayoutConfig: ActionLayoutConfig,
    private val onClick: (TodayViewIntent) -> Unit,
) : CarouselCardVH<TodayCarouselSessionBinding, GenericCarouselCardVM>(
    binding =
        TodayCarouselSessionBinding.inflate(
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
            // This runs once per holder, so the row keeps its recycler, click handler and layout
            // manager across every later bind.
            layoutManager = PrimaryActionLayoutManager(actionLayoutConfig.primaryActions, emptySet())
        }
    }

    override fun bindItem(binding: TodayCarouselSessionBinding, item: CarouselCardVM) = binding.onBind(item)

    fun TodayCarouselSessionBinding.onBind(item: CarouselCardVM) {
        // Any other CarouselCardVM leaves the views as they were.
        if (item !is SessionCarouselCardVM) return
        // The pair's first value is the visible text, and its second is the spoken description.
        titleView.text = item.time.first
        titleView.contentDescription = item.time.second

        subtitleView.text = item.body
        row.setActions(item.actions ?: emptyMap())
        // The listener is replaced on each bind, so it captures the item being shown now.
        root.setOnClickListener {
            onClick(
                TodayViewIntent.DeepLink(
                    with(Uri.Builder()) {
                        path("/event")
                        // For an id of 42 the built link is /event?serial=42.
                        appendQueryParameter("serial", item.id.id)
                        build()
                    },
                ),
            )
        }
    }
}
