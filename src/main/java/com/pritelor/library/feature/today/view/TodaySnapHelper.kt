/*
 * Snaps a horizontal RecyclerView so that items line up with a snap area that starts at the start
 * padding, rather than at the middle of the view. The area is spacing pixels wide, or the whole
 * usable width when the list is narrower than that. findSnapView picks the child closest to the
 * area's centre, and calculateDistanceToFinalSnap returns the horizontal scroll that brings the
 * target there. Layouts that cannot scroll horizontally get no snap view and a zero distance.
 */
package com.pritelor.library.feature.today.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.schedule.R

internal class TodaySnapHelper(context: Context) : LinearSnapHelper() {

    private var orientationHelper: OrientationHelper? = null
    private val spacing = context.resources.getDimensionPixelSize(R.dimen.today_snap_width)

    /**
     * The helper is always horizontal, since both callers use it only when the layout manager
     * scrolls horizontally.
     */
    private fun getOrientationHelper(manager: RecyclerView.LayoutManager): OrientationHelper =
        if (orientationHelper == null || orientationHelper?.layoutManager !== manager) {
            OrientationHelper.createHorizontalHelper(manager)
        } else {
            orientationHelper!!
        }

    private fun distanceToCenter(targetView: View, helper: OrientationHelper): Int {
        val childCenter = helper.getDecoratedStart(targetView) + helper.getDecoratedMeasurement(targetView) / 2
        // Centre of the snap area, which is at most [spacing] wide.
        val containerCenter = helper.startAfterPadding +
                if (helper.totalSpace >= spacing) spacing / 2 else helper.totalSpace / 2

        return childCenter - containerCenter
    }

    private fun findCenterView(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper): View? {
        val childCount = layoutManager.childCount
        if (childCount == 0) return null

        var closestChild: View? = null
        var absClosest = Int.MAX_VALUE

        val itemBigger = helper.totalSpace >= spacing
        val containerCenter = helper.startAfterPadding +
                if (itemBigger) spacing / 2 else helper.totalSpace / 2

        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)

            // When the list is at least spacing wide, the child's start edge is compared with the
            // area centre instead of the child's centre.
            val childCenter = if (itemBigger) helper.getDecoratedStart(child)
            else helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2

            val absDistance = Math.abs(childCenter - containerCenter)

            // The comparison is strict, so on a tie the earlier child in layout order is kept.
            if (absDistance < absClosest) {
                absClosest = absDistance
                closestChild = child
            }
        }

        return closestChild
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        val out = if (layoutManager.canScrollHorizontally()) {
            intArrayOf(
                distanceToCenter(
                    targetView,
                    getOrientationHelper(layoutManager)
                ), 0
            )
        } else {
            intArrayOf(0, 0)
        }

        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        return if (layoutManager.canScrollHorizontally()) {
            findCenterView(layoutManager, getOrientationHelper(layoutManager))
        } else {
            null
        }
    }
}
