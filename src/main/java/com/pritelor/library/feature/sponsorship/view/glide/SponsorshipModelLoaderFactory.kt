/*
 * Builds a SponsorshipGlideUrlLoader around the GlideUrl-to-InputStream loader that the
 * multi-factory supplies, so sponsorship models reuse the registered URL fetching.
 */
package com.pritelor.library.feature.sponsorship.view.glide

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipViewModel
import java.io.InputStream

class SponsorshipModelLoaderFactory : ModelLoaderFactory<SponsorshipViewModel, InputStream> {

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<SponsorshipViewModel, InputStream> {
        val loader = multiFactory.build(GlideUrl::class.java, InputStream::class.java)
        return SponsorshipGlideUrlLoader(loader)
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    override fun teardown() {
    }

}
