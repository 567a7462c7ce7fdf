/*
 * Declares the colors, color state lists and drawables a filter theme supplies to filter views;
 * DefaultFilterTheme implements it from theme colors. Color and state-list getters take no
 * arguments. Each drawable getter takes a Context to load resources and may return null, so
 * callers must handle a missing drawable.
 */
package com.pritelor.library.feature.filters.view.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

/**
 * Interface for filter themes
 */
interface FilterTheme {
    fun getBaseTextColor(): Int
    fun getGradientBackground(context: Context): Drawable?
    fun getTrackColorStateList(): ColorStateList
    fun getThumbColorStateList(): ColorStateList

    fun getSelectedTextColor(): Int
    fun getLightGrayColor(): Int
    fun getLayeredDrawable(context: Context): Drawable?
    fun getBackgroundDrawable(context: Context): Drawable?
    fun getIconColor(): Int
    fun getOutlineColor(): Int
    fun getTintColor(): Int
    fun getHeaderColor(): Int
    fun getIconDrawable(context: Context): Drawable?
    fun getStrokeStateDrawable(context: Context): Drawable?
    fun getDisabledColor(): Int
    fun getCheckStateColorList(): ColorStateList
    fun getCheckIconDrawable(context: Context): Drawable?
    fun getCheckedTextColor(): Int
    fun getHintColor(): Int
}
