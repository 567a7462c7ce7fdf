/*
 * Binds a sponsorship banner in the schedule list: a click handler for its link, the alt text, and
 * the first image loaded through Glide. The image view keeps the image's aspect ratio with a color
 * placeholder while loading; if loading fails, the alt text is shown instead, limited to the lines
 * that fit. Because holders are recycled, each bind resets the click state, alt text and its
 * layout listener before applying the new item, and hides the whole row when the item has no
 * image.
 */
package com.pritelor.library.feature.sponsorship.view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.ColorInt
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolder
import com.pritelor.library.feature.sponsorship.analytics.AdBannerClickTrackEvent
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipViewModel
import com.pritelor.ui.GlideApp
import com.selbero.azimov.util.Log
import com.selbero.azimov.view.ResizableImageView
import kotlinx.coroutines.CoroutineScope

open class SponsorshipViewHolder(
    itemView: View,
    private val backgroundScope: CoroutineScope,
    protected open val analyticsUseCase: AnalyticsTrackUseCase = Product.getInstance()[AnalyticsComponent::class].analyticsTrackUseCase
) : ScheduleViewHolder<SponsorshipViewModel>(itemView) {
    protected open val adImage: ResizableImageView = itemView.findViewById(R.id.iv_ad_image)
    protected open val altText: TextView = itemView.findViewById(R.id.tv_alt_text)

    /**
     * A single drawable reused as the placeholder; its color is replaced on each bind.
     */
    protected open val colorDrawable = ColorDrawable()

    /**
     * Kept so the next bind can remove the listener added by a failed load; otherwise recycled
     * holders would pile up listeners that write stale text.
     */
    private var altTextLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun bind(item: SponsorshipViewModel) {
        // link transition
        val link = item.getLink()
        if (!link.isNullOrBlank()) {
            itemView.isClickable = true
            itemView.setOnClickListener {
                // The cast assumes the item view was inflated with an Activity context and throws
                // otherwise.
                val context = this.itemView.context as Activity
                LinkUtil.launchLink(link, context)
                analyticsUseCase.trackEvent(
                    AdBannerClickTrackEvent("schedule", link, item.altText)
                )
            }
        } else {
            itemView.setOnClickListener(null)
            itemView.isClickable = false
        }

        altTextLayoutListener?.let { altText.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        altTextLayoutListener = null
        // Hidden by default and shown only when the image fails to load.
        altText.visibility = View.GONE
        altText.text = item.altText
        altText.setTextColor(parseColorOrDefault(item.altTextColor, Color.BLACK))
        adImage.contentDescription = item.altText
        itemView.visibility = View.VISIBLE

        val firstImage = item.getImages().firstOrNull()
        if (firstImage != null) {
            // An unparsable color falls back to 0, a fully transparent placeholder.
            colorDrawable.color = parseColorOrDefault(item.color, 0)
            // For a 300 by 100 image the ratio is 3.0; a height of zero or less would divide by
            // zero, so 1 is used.
            val ratio = if (firstImage.height > 0) {
                firstImage.width.toFloat() / firstImage.height.toFloat()
            } else 1F

            adImage.setFixedRatio(ratio)
            GlideApp.with(itemView)
                .load(item)
                .placeholder(colorDrawable)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Once the image is ready, the ratio reserved for loading is replaced with
                        // 0F.
                        adImage.setFixedRatio(0F)
                        altText.visibility = View.GONE
                        // Returning false lets Glide put the loaded drawable into the image view.
                        return false
                    }

                    // failed to load, show the alt text
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        val view = altText

                        view.viewTreeObserver.addOnGlobalLayoutListener(object :
                            ViewTreeObserver.OnGlobalLayoutListener {
                            @Suppress("DEPRECATION")
                            override fun onGlobalLayout() {
                                // Whole lines that fit in the view: height 100 with padding 10 and
                                // 10 and line height 20 gives 4; never below 0.
                                val maxLines = Math.max(
                                    (view.height - view.paddingTop - view.paddingBottom) / view.lineHeight,
                                    0
                                )
                                if (view.maxLines != maxLines) {
                                    view.maxLines = maxLines
                                    // The text is set again only when the line limit changes, so
                                    // the check keeps layout passes from repeating.
                                    altText.text = item.altText
                                }
                            }
                        }.also { altTextLayoutListener = it })

                        view.visibility = View.VISIBLE
                        // Returning true tells Glide the failure is handled, so the target's own
                        // failure handling is skipped.
                        return true
                    }
                })
                .into(adImage)
        } else { // no images
            // Items without images produce no banner at all.
            itemView.visibility = View.GONE
        }
    }

    protected open fun parseColorOrDefault(colorText: String, @ColorInt def: Int): Int {
        return try {
            // Malformed color text makes parseColor throw one of the two caught exceptions; both
            // log and return the given default.
            Color.parseColor(colorText)
        } catch (e: IllegalArgumentException) {
            Log.verbose("SponsorshipViewHolder", "Unknown color for sponsorship item: $colorText")
            def
        } catch (e: IndexOutOfBoundsException) {
            Log.verbose("SponsorshipViewHolder", "Unknown color for sponsorship item: $colorText")
            def
        }
    }
}
