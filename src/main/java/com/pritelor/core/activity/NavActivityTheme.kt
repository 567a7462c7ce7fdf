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

    override fun getBackgroundDrawable(): Drawable {
        val color = ContextCompat.getColor(context, toolbarColor)

        return ColorDrawable(color)
    }

    override fun getTitleColor(): Int {
        // The color is resolved through Theme.GetColor. If that yields null, the plain resource
        // color is used.
        return Theme.GetColor.with(context).let {
            it.res(toolbarTextColor)

            it.resolve()
        } ?: ContextCompat.getColor(context, toolbarTextColor)
    }

    /**
     * There is no fallback here, so a null status bar color is passed on as is.
     */
    override fun getStatusBarColor(): Int? {
        return Theme.GetColor.with(context).let {
            it.res(toolbarColor)

            it.resolve()
        }
    }
}
