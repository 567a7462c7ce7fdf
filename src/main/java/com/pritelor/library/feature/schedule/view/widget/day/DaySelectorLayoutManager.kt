package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

open class DaySelectorLayoutManager constructor(context: Context) :
    LinearLayoutManager(context, HORIZONTAL, false) {

    override fun supportsPredictiveItemAnimations(): Boolean = false

    // Scrolls so that the target item ends up centered horizontally
    override fun scrollToPosition(position: Int) {
        // Does nothing when getChildAt(0) is null, so a call made before any child exists is
        // dropped.
        val child = getChildAt(0) ?: return

        val maxPositionOffset = getWidth() / 2 - getPaddingLeft()
        val halfChildWidth = child.width / 2

        // Example: getWidth() 1000, getPaddingLeft() 40 and child width 100 give an offset of
        // 1000/2 - 40 - 50 = 410.
        super.scrollToPositionWithOffset(position, maxPositionOffset - halfChildWidth)
    }
}
