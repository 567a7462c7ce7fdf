/*
 * Supplies the toolbar background, title and status bar colors for NavActivity's themer from the
 * two color resources passed in.
 */
package com.pritelor.core.activity

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.pritelor.core.activity.theme.NoActionBarActivityTheme
import com.selbero.azimov.model.Theme

class NavActivityTheme(
    activity: NavActivity,
    @ColorRes private val toolbarColor: Int,
    @ColorRes private val toolbarTextColor: Int,
    val showToolBar: Boolean
) : NoActionBarActivityTheme(activity) {

    override val backgroundDrawable: Drawable get() {
        val color = ContextCompat.getColor(context, toolbarColor)

        return ColorDrawable(color)
    }

    override val titleColor: Int get() {
        // Resolved through Theme.GetColor, falling back to the plain resource color when that
        // yields null; the status bar color below has no fallback and may be null.
        return Theme.GetColor.create(context).let {
            it.setResource(toolbarTextColor)

            it.resolve()
        } ?: ContextCompat.getColor(context, toolbarTextColor)
    }

    override val statusBarColor: Int? get() {
        return Theme.GetColor.create(context).let {
            it.setResource(toolbarColor)

            it.resolve()
        }
    }
}
