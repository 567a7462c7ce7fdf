/*
 * Draws the theme's android.R.attr.listDivider drawable under each attached child of a
 * RecyclerView, spanning the parent's width minus its left and right padding.
 */
package com.pritelor.library.feature.surveys.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

class SurveyItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val attributes = intArrayOf(android.R.attr.listDivider)

    private val divider: Drawable?
    private val typedArray: TypedArray

    /**
     * The drawable is read once and the TypedArray recycled at once. divider is null when the
     * theme defines none, and onDraw then draws nothing.
     */
    init {
        typedArray = context.obtainStyledAttributes(attributes)
        divider = typedArray.getDrawable(0)
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.getWidth() - parent.paddingRight

        val childCount = parent.childCount

        if (null == divider) {
            return;
        }

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams
            // The divider begins below the child's bottom margin and is intrinsicHeight tall. For
            // example, bottom 200, margin 8 and height 2 give the range 208 to 210.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider!!.intrinsicHeight

            divider!!.setBounds(left, top, right, bottom)
            divider!!.draw(canvas)
        }
    }
}
