package com.pritelor.library.feature.schedule.view.widget

import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * GONE also frees the layout space, which INVISIBLE keeps.
 */
fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.visible() {
    visibility = View.VISIBLE

}

/**
 * Outlines the drawable in the given colour, keeping its fill (solid or gradient).
 */
fun GradientDrawable.setDrawableColor(color: Int) {
    setStroke(1, color)
}
