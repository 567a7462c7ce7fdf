/*
 * Resolves theme values only from the app's bundled resources. Keys become resource names through
 * toSafeKey and are looked up with Reflect.getResourceId, where 0 means not found. Found ids
 * become android.resource URIs under the app's package.
 */
package com.pritelor.ui.theming.view

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.pritelor.ui.theming.data.model.ThemeKey
import com.selbero.azimov.model.Reflect

class BuildViewTheme: ViewTheme {
    private fun checkResourceId(resId: Int) {
        // A zero id fails fast here with IllegalArgumentException instead of reaching the resource
        // lookup.
        require(resId != 0) { "Invalid Resource ID given." }
    }

    override fun getUri(context: Context, key: ThemeKey, allowResource: Boolean): Uri? {
        return Reflect.getResourceId("raw", key.toSafeKey()).takeIf {it != 0}?.let { resId ->
            Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.packageName)
                .path(resId.toString(10))
                .build()
        }
    }

    override fun getColor(context: Context, resId: Int): Int {
        checkResourceId(resId)
        return context.resources.getColor(resId, context.theme)
    }

    override fun getInteger(context: Context, resId: Int): Int {
        checkResourceId(resId)
        return context.resources.getInteger(resId)
    }

    override fun getString(context: Context, resId: Int): String {
        checkResourceId(resId)
        return context.resources.getString(resId)
    }

    override fun getImage(context: Context, key: ThemeKey, allowResource: Boolean): ImageTheme? {
        // The alt text is a string resource whose key matches the image key except for its last
        // part, which is alt_text.
        val tagKey = ThemeKey(key.feature, key.item, key.type, "alt_text")
        val resId   = Reflect.getResourceId("drawable", key.toSafeKey())
        val tagId   = Reflect.getResourceId("string", tagKey.toSafeKey())
        return if (resId != 0) {
            val uri = Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.packageName)
                .path(resId.toString(10))
                .build()
            if (tagId != 0) {
                val altText = getString(context, tagId)
                ImageTheme(uri, altText)
            } else ImageTheme(uri)
        } else null
    }
}
