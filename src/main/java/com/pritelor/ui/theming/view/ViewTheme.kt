/*
 * Contract for reading themed values: URIs and images are looked up by ThemeKey and may be null,
 * while colors, integers and strings are looked up by resource id.
 */
package com.pritelor.ui.theming.view

import android.content.Context
import android.net.Uri
import com.pritelor.ui.theming.data.model.ThemeKey

interface ViewTheme {
    fun getUri(context: Context, key: ThemeKey, allowResource: Boolean): Uri?
    fun getColor(context: Context, resId: Int): Int
    fun getInteger(context: Context, resId: Int): Int
    fun getString(context: Context, resId: Int): String

    fun getImage(context: Context, key: ThemeKey, allowResource: Boolean = true): ImageTheme?

    companion object
}
