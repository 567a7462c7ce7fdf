/*
 * Maps a SponsorshipViewModel to image URLs sized for the requested width, and hands the fetching
 * to the wrapped GlideUrl-to-InputStream loader. Glide calls getUrl for the primary URL and
 * getAlternateUrls for other URLs of equivalent data.
 */
package com.pritelor.library.feature.sponsorship.view.glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipViewModel
import java.io.InputStream

/**
 * Allows for the URLs to be tweaked depending on size.
 */
open class SponsorshipGlideUrlLoader constructor(
    concreteLoader: ModelLoader<GlideUrl, InputStream>
) : BaseGlideUrlLoader<SponsorshipViewModel>(concreteLoader) {

    /**
     * Accepts every model, so once registered no SponsorshipViewModel is refused.
     */
    override fun handles(model: SponsorshipViewModel): Boolean {
        return true
    }

    override fun getAlternateUrls(
        model: SponsorshipViewModel?,
        width: Int,
        height: Int,
        options: Options?
    ): MutableList<String> {
        return model?.getImageUrls(width) ?: mutableListOf()
    }

    override fun getUrl(
        model: SponsorshipViewModel?,
        width: Int,
        height: Int,
        options: Options?
    ): String {
        // A null model, or one with no images, yields an empty string.
        return model?.getImageUrlForWidth(width) ?: ""
    }

}
