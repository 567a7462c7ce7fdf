/*
 * Makes Glide fetch GlideUrl images through an OkHttp client built by EbOkHttp. That client is set
 * up with components from product() and with forced HTTPS. Manifest parsing is turned off, so
 * Glide takes no module settings from the manifest.
 */
package com.pritelor.ui

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.UserManager
import com.pritelor.core.util.product
import java.io.InputStream

/**
 * AppGlideModule that loads images through the app's OkHttp client.
 */
@GlideModule
class AzimovAppGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val client = EbOkHttp.Builder().apply {
            this.withAccessToken(product().getAppComponent(UserManager::class.java))
            this.withAppInfo(product().getAppComponent(AppInfoProvider::class.java))
            this.withForceHttps()
        }.build()

        // replace removes Glide's default GlideUrl-to-InputStream loaders rather than adding one
        // more, so every such load goes through this client.
        glide.registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
    }

    /**
     * Disable manifest parsing.
     */
    override fun isManifestParsingEnabled(): Boolean {
        // Returning false stops Glide from scanning AndroidManifest.xml for older GlideModule
        // entries.
        return false
    }
}
