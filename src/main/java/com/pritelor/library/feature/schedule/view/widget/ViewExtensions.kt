package com.pritelor.library.feature.schedule.view.widget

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
