/*
 * Builds ColorStateLists that tint a Button's background and a TextInputLayout's hint. The
 * disabled button color is the theme's colorButtonNormal with its alpha scaled by the theme's
 * disabledAlpha. Each list puts the empty state set last, because a ColorStateList uses the first
 * set that matches and an empty set matches every state.
 */
package com.pritelor.ui.theming

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.widget.Button
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import com.google.android.material.textfield.TextInputLayout
import kotlin.math.roundToInt

/**
 * A negated attribute matches only when the view is not enabled.
 */
private val disabledStateSet = intArrayOf(-android.R.attr.state_enabled)
private val focusedStateSet = intArrayOf(android.R.attr.state_focused)
private val emptyStateSet = intArrayOf()

private fun disabledButtonColor(context: Context): Int {
    val alpha = TypedValue().apply {
        context.theme.resolveAttribute(
            android.R.attr.disabledAlpha,
            this,
            true
        )
    }.float

    val colorButtonNormal = resolveThemeColor(context, android.R.attr.colorButtonNormal)
    // With disabledAlpha 0.5 and an opaque color, 0.5 * 255 = 127.5, which rounds to alpha 128.
    return ColorUtils.setAlphaComponent(colorButtonNormal, (alpha * Color.alpha(colorButtonNormal)).roundToInt())
}

fun Button.setButtonTint(context: Context, color: Int) {
    val states = arrayOf(disabledStateSet, emptyStateSet)

    val disabledColor = disabledButtonColor(context)

    val colors = intArrayOf(disabledColor, color)

    backgroundTintList = ColorStateList(states, colors)
}

fun TextInputLayout.setHintTextColor(emptyColor: Int, focusedColor: Int) {
    val states = arrayOf(focusedStateSet, emptyStateSet)
    val colors = intArrayOf(focusedColor, emptyColor)

    defaultHintTextColor = ColorStateList(states, colors)
}

@ColorInt
private fun resolveThemeColor(context: Context, @AttrRes attrRes: Int): Int {
    val typedArray = context.obtainStyledAttributes(
        null,
        intArrayOf(attrRes)
    )

    // Falls back to 0, fully transparent, when the attribute has no color.
    @ColorInt val color = typedArray.getColor(0, 0)
    typedArray.recycle()

    return color
}
