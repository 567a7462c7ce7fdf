/*
 * Scroller that centres the target item in the list instead of aligning an edge, with threshold
 * and duration set at construction.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import com.pritelor.library.feature.schedule.view.widget.FixedTimeLinearSmoothScroller

open class CenterFixedTimeLinearSmoothScroller(context: Context, position: Int, private val fixedThreshold: Int = 8, private val fixedScrollDuration: Int = 200) :
    FixedTimeLinearSmoothScroller(context, 0, position) {

    override val threshold: Int
        get() = fixedThreshold

    override val scrollDuration: Int
        get() = fixedScrollDuration

    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
        // Difference of midpoints: a box of 0..100 and a view of 200..240 give 50 - 220 = -170.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
    }
}
