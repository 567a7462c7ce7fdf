/*
 * Smooth scroller that jumps straight to within a few items of a far target, then scrolls the
 * rest, with each scroll step taking a fixed time. onStart records the first visible item, and
 * updateActionForInterimTarget compares it with the target once to decide whether to jump.
 */
package com.pritelor.library.feature.schedule.view.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.sign

@Suppress("MemberVisibilityCanBePrivate", "UNUSED_PARAMETER")
open class FixedTimeLinearSmoothScroller(
    context: Context,
    /**
     * Snap preference used instead of the default one when non-zero
     */
    protected open val fixedTime: Int = 0,
    position: Int = 0,
    protected open val threshold: Int = 8,
    protected open val scrollDuration: Int = 200
) :
    LinearSmoothScroller(context) {


    /**
     * First visible position when the scroll starts; stays 0 if the layout manager is not a
     * LinearLayoutManager.
     */
    protected open var lastPosition: Int = 0

    init {
        targetPosition = position
    }

    /**
     * Limits the jump check to the first interim update only.
     */
    protected open var adjusting: Boolean = true


    override fun getHorizontalSnapPreference(): Int {
        return if (fixedTime != 0) fixedTime else super.getHorizontalSnapPreference()
    }

    override fun getVerticalSnapPreference(): Int {
        return if (fixedTime != 0) fixedTime else super.getVerticalSnapPreference()
    }


    override fun updateActionForInterimTarget(action: RecyclerView.SmoothScroller.Action?) {
        if (adjusting) {
            adjusting = false
            val change = targetPosition - lastPosition
            // Far away targets are first jumped to, leaving only the threshold to be scrolled
            if (abs(targetPosition - lastPosition) > threshold) {
                // For example, going from 0 to 30 with threshold 8 jumps to 22, and going from 40
                // to 10 jumps to 18.
                action?.jumpTo(targetPosition - threshold * change.sign)
                return
            }
        }
        super.updateActionForInterimTarget(action)
    }

    override fun onStart() {
        (layoutManager as? LinearLayoutManager)?.let {
            lastPosition = it.findFirstVisibleItemPosition()
        }
        super.onStart()
    }


    /**
     * Ignores dx, so every scroll step lasts scrollDuration whatever the distance.
     */
    override fun calculateTimeForScrolling(dx: Int): Int {
        return scrollDuration
    }
}
