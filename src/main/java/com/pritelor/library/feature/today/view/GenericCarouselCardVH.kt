/*
 * Holder for generic cards. It inflates its own layout and applies the custom font and the
 * carousel action colour once, when created. On each bind it fills the title, subtitle and button
 * text and routes clicks to the card's intent.
 */
package com.pritelor.library.feature.today.view

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.databinding.TodayCarouselGenericBinding
import com.selbero.azimov.Controller
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.CustomFont

internal class GenericCarouselCardVH(
    parent: ViewGroup,
    private val onClick: (TodayViewIntent) -> Unit
) : CarouselCardVH<TodayCarouselGenericBinding, GenericCarouselCardVM>(
    TodayCarouselGenericBinding.inflate(LayoutInflater.from(parent.context), parent, false)
) {

    init {
        // Font
        CustomFont.getInstance(Controller.appContext)
            .applyToView(binding.titleView)
        CustomFont.getInstance(Controller.appContext)
            .applyToView(binding.subtitleView)
        CustomFont.getInstance(Controller.appContext)
            .applyToView(binding.button)

        // Theming
        binding.button.apply {
            // One themed colour drives the button's ripple, outline, icon tint and text, so all
            // four always match.
            val themeColor = Theme.getColor(
                binding.root.context,
                R.color.carousel_action
            )
            rippleColor = ColorStateList.valueOf(
                themeColor
            )
            strokeColor = ColorStateList.valueOf(
                themeColor
            )
            iconTint = ColorStateList.valueOf(
                themeColor
            )
            setTextColor(themeColor)
        }
    }

    /**
     * An item that is not a generic card is ignored, and the holder keeps its previous contents.
     * Listeners are set again on every bind, so a recycled holder sends its current item's intent,
     * whether the button or the whole card is tapped.
     */
    override fun bindItem(binding: TodayCarouselGenericBinding, item: CarouselCardVM) {
        (item as? GenericCarouselCardVM)?.apply {
            binding.titleView.text = header
            binding.subtitleView.text = this.body
            binding.button.text = action
            binding.button.setOnClickListener { onClick(intent) }
            binding.root.setOnClickListener { onClick(intent) }
        }
    }
}
