/*
 * Holds one sponsorship entry for a schedule: identity and time exposed through ScheduleViewModel,
 * display colours and alt text, an optional link and a set of image renditions. The width-based
 * lookups serve the Glide loader, which asks for the best single URL and for every URL wide
 * enough. Equality and hashing cover every constructor field.
 */
package com.pritelor.library.feature.sponsorship.view.model

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import java.time.ZonedDateTime

class SponsorshipViewModel constructor(
    private val id: ObjectIdentifier,
    private val day: ZonedDateTime?,
    private val images: List<ImageViewModel>,
    val altText: String,
    val altTextColor: String,
    private val link: String?,
    val color: String
) : ScheduleViewModel {

    override val key: ObjectIdentifier
        get() = id

    override val time: ZonedDateTime?
        get() = day

    /**
     * Keeps list order and returns only images at least as wide as requested. For example, widths
     * 320, 640 and 1280 with width 500 give the 640 and 1280 URLs. Unlike getImageUrlForWidth, it
     * gives an empty list when none qualify.
     */
    fun getImageUrls(width: Int): MutableList<String> {
        return images.filter {
            it.width >= width
        }.map {
            it.url
        }.toMutableList()
    }

    fun getImages(): List<ImageViewModel> {
        return images
    }

    fun getLink(): String? {
        return link
    }

    /**
     * Picks the narrowest image at least as wide as requested, or else the widest available.
     * Widths 320, 640 and 1280 give the 640 URL for 500 and the 1280 URL for 2000. No images gives
     * null.
     */
    fun getImageUrlForWidth(width: Int): String? {
        val biggerImage = images.filter {
            it.width >= width
        }

        return biggerImage.minBy {
            it.width
        }?.url
            // get the biggest we have in this case
            ?: images.maxBy { it.width }?.url
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SponsorshipViewModel) return false

        if (id != other.id) return false
        if (day != other.day) return false
        // List equality here depends on ImageViewModel.equals comparing url, width and height.
        if (images != other.images) return false
        if (altText != other.altText) return false
        if (altTextColor != other.altTextColor) return false
        if (link != other.link) return false
        if (color != other.color) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (day?.hashCode() ?: 0)
        result = 31 * result + images.hashCode()
        result = 31 * result + altText.hashCode()
        result = 31 * result + altTextColor.hashCode()
        result = 31 * result + (link?.hashCode() ?: 0)
        result = 31 * result + color.hashCode()
        return result
    }

    override fun toString(): String {
        return "SponsorshipViewModel(id=$id, day=$day, images=$images, altText=$altText, altTextColor=$altTextColor, link=$link, color=$color)"
    }

    class ImageViewModel constructor(
        val url: String,
        val width: Int,
        val height: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ImageViewModel) return false

            if (url != other.url) return false
            if (width != other.width) return false
            if (height != other.height) return false

            return true
        }

        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + width
            result = 31 * result + height
            return result
        }

        override fun toString(): String {
            return "ImageViewModel(url=$url, width=$width, height=$height)"
        }
    }
}
