/*
 * Layers a loaded Theme over the app's bundled resources. Id-based getters map the resource's
 * entry name back to a ThemeKey and return the theme's value when it is present and parseable,
 * otherwise the resource value. Key-based getters check the theme first and read resources only
 * when allowResource is set.
 */
package com.pritelor.ui.theming.view

import android.content.ContentResolver
import android.content.Context
import android.graphics.Color
import android.net.Uri
import com.pritelor.ui.theming.data.model.ThemeKey
import com.pritelor.ui.theming.domain.Theme
import com.selbero.azimov.model.Reflect

class DefaultViewTheme(private val delegate: Theme) : ViewTheme {

    // Resource entry names carry the four parts of a theme key, separated by '_'.
    private fun keyFromResource(context: Context, resId: Int): ThemeKey {
        val resName = context.resources.getResourceEntryName(resId)
        val pieces = resName.split('_')
        return ThemeKey(pieces[0], pieces[1], pieces[2], pieces[3])
    }

    /**
     * Turns a key into a resource URI of the given type; a zero id from Reflect.getResourceId
     * means not found and gives null.
     */
    private fun resolveUri(context: Context, key: ThemeKey, resourceType: String): Uri? {
        return Reflect.getResourceId(resourceType, key.toSafeKey()).takeIf {it != 0}?.let { resId ->
            Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.packageName)
                .path(resId.toString(10))
                .build()
        }
    }

    private fun checkResourceId(resId: Int) {
        require(resId != 0) { "Invalid Resource ID given." }
    }

    override fun getUri(context: Context, key: ThemeKey, allowResource: Boolean): Uri? {
        return when {
            // A theme value is parsed as a URI string and takes priority even when a bundled raw
            // resource exists.
            delegate.contains(key) -> Uri.parse(delegate.get(key))
            allowResource -> resolveUri(context, key, "raw")
            else -> null
        }
    }

    override fun getColor(context: Context, resId: Int): Int {
        checkResourceId(resId)
        val key = keyFromResource(context, resId)
        return if (delegate.contains(key)) {
            // An unparseable theme value such as "notacolor" makes parseColor throw, and the
            // resource color is used instead; "#FF0000" is returned as that color.
            try {
                Color.parseColor(delegate.get(key))
            } catch (_: IllegalArgumentException) {
                context.resources.getColor(resId, context.theme)
            }
        } else {
            context.resources.getColor(resId, context.theme)
        }
    }

    override fun getInteger(context: Context, resId: Int): Int {
        checkResourceId(resId)
        val key = keyFromResource(context, resId)
        return if (delegate.contains(key)) {
            // A missing value or one that is not a whole number, such as "abc", falls back to the
            // resource integer; "12" gives 12.
            delegate.get<String>(key)?.let { str ->
                str.toIntOrNull()
            } ?: context.resources.getInteger(resId)
        } else {
            context.resources.getInteger(resId)
        }
    }

    override fun getString(context: Context, resId: Int): String {
        checkResourceId(resId)
        val key = keyFromResource(context, resId)
        return if (delegate.contains(key)) {
            delegate.get<String>(key) ?: context.resources.getString(resId)
        } else {
            context.resources.getString(resId)
        }
    }

    override fun getImage(context: Context, key: ThemeKey, allowResource: Boolean): ImageTheme? {
        val tagKey = ThemeKey(key.feature, key.item, key.type, "alt_text")
        // The last key part can name a density; when that exact variant is absent, the xxhdpi
        // variant of the same image is used.
        val baseKey = ThemeKey(key.feature, key.item, key.type, "xxhdpi")
        return when {
            delegate.contains(key) -> {
                val uri = Uri.parse(delegate.get(key))
                val altText = delegate.get<String>(tagKey)
                ImageTheme(uri, altText)
            }
            delegate.contains(baseKey) -> {
                val uri = Uri.parse(delegate.get(baseKey))
                val altText = delegate.get<String>(tagKey)
                ImageTheme(uri, altText)
            }
            allowResource -> {
                // Only bundled drawables are used here, with alt text from a matching string
                // resource when one exists.
                resolveUri(context, key, "drawable")?.let { uri ->
                    Reflect.getResourceId("string", tagKey.toSafeKey()).takeIf {it != 0}?.let { id ->
                        ImageTheme(uri, getString(context, id))
                    } ?: ImageTheme(uri)
                }
            }
            else -> null
        }
    }
}
