/*
 * Once the RecyclerView has been laid out, spreads its leftover width evenly as spacing through
 * the first item decoration, then stops listening.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

open class EvenSpaceGlobalLayoutListener(protected open val recyclerView: RecyclerView) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val allItemsWidth = recyclerView.computeHorizontalScrollRange()
        val adapter = recyclerView.adapter
        val itemDecoration =
            if (recyclerView.itemDecorationCount > 0)
                recyclerView.getItemDecorationAt(0)
            else
                null

        val evenSpaceDecoration = itemDecoration as EvenSpaceItemDecoration?

        if (allItemsWidth > 0 && adapter != null && evenSpaceDecoration != null) {
            // Spreads the free horizontal space evenly over both sides of every item
            val totalSpace =
                    recyclerView.measuredWidth - recyclerView.paddingStart - recyclerView.paddingEnd -
                    allItemsWidth
            // Example: a width of 1000 with no padding, 5 items, a range of 850 and spacing of 10
            // give 150 / 5 + 20 = 50, so the spacing becomes 25 on each side.
            val spacePerItem = totalSpace / adapter.itemCount + evenSpaceDecoration.spacing * 2
            val spaceSize = max(spacePerItem / 2, 0)

            // The listener is removed only after the width, adapter and decoration are all
            // present, so earlier layouts keep it attached.
            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)

            (recyclerView as? DaySelector)?.canScroll = spaceSize == 0

            if (evenSpaceDecoration.spacing != spaceSize) {
                evenSpaceDecoration.spacing = spaceSize
                recyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }
}
