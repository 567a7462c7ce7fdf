package com.pritelor.share.action.domain

import android.net.Uri
import com.pritelor.share.R
import com.selbero.azimov.Settings

/**
 * Config holder for share actions.
 */
open class ShareConfig {

    /**
     * Checks if the generation of images is enabled. Default is `true`.
     */
    open fun isImageWithTextEnabled(): Boolean {
        return Settings.getBoolean("CONFIG_session_share_image_with_text", true)
    }

    /**
     * Checks if the share preview of images is enabled. Default is `false`.
     */
    open fun isPreviewEnabled(): Boolean {
        return Settings.getBoolean("CONFIG_share_preview_enabled", false)
    }

    /**
     * Builds the fallback url which is used when a session is shared.
     */
    open fun buildFallbackUrl(eventCode: String, scheme: String, serial: String): String {
        // Looked up by the setting key, with the bundled string resource passed as the fallback.
        val url = Settings.getStringResource(
            "CONFIG_session_share_fallback_base_url",
            R.string.share_fallback_base_url
        )
        // The parameters are URL-encoded and appended after any query already in the base URL. For
        // example, event "abc", scheme "app" and serial "42" add
        // "event=abc&url_scheme=app&session_id=42".
        val uri = Uri.parse(url).buildUpon()
            .appendQueryParameter("event", eventCode)
            .appendQueryParameter("url_scheme", scheme)
            .appendQueryParameter("session_id", serial)
            .build()
        return uri.toString()
    }
}
