package com.pritelor.library.feature.schedule.view.widget.day

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts spacing pixels on both sides of every item. EvenSpaceGlobalLayoutListener sets spacing so
 * that the days fill the strip evenly.
 */
open class EvenSpaceItemDecoration(var spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = spacing
        outRect.right = spacing
    }
}
