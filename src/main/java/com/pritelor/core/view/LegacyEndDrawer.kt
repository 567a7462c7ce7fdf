/*
 * A full-screen frame that holds one fixed-width panel at the end edge, shows a fragment in it,
 * and slides it in or out while fading its own background between two scrim colors. handleRequest
 * turns a request into a target visibility and calls animateDrawer, first posting the call when
 * the frame is GONE so a layout pass can set the panel positions. Every layout or layout-direction
 * change recomputes closedX and openX, which the animation, the drag clamping and the release
 * logic all share. Touches over the panel's horizontal range go to a ViewDragHelper, whose
 * callback clamps drags, blends the scrim and settles open or closed; other taps reach the click
 * listener, which closes the drawer.
 */
package com.pritelor.core.view

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.selbero.azimov.R
import com.selbero.azimov.util.Util

/**
 * A drawer that slides in from the end edge over a colored scrim and can be dragged closed.
 */
class LegacyEndDrawer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Target states
     */
    enum class Request { Open, Close, Toggle }

    // Scrim colors for the closed and the open drawer
    private val hiddenScrimColor = context.getColor(R.color.O1)
    private val shownScrimColor = context.getColor(R.color.d1)
    private val argbEvaluator = ArgbEvaluator()

    /**
     * The Callback is an inner class because it reads panel, closedX, openX and drawerWidth from
     * this view.
     */
    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, Callback())
    private val panel = FrameLayout(context)
    /**
     * Panel x positions in this view's coordinates; they stay zero until the first layout.
     */
    private var closedX = 0
    private var openX = 0
    private var drawerWidth = 0

    init {

        // The id is the container id that replaceContent hands to the fragment transaction.
        panel.id = R.id.w1
        panel.layoutParams = LayoutParams(
                Util.dpToPx(240), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END)
        addView(panel)

        // Tapping the background closes the drawer
        setOnClickListener {
            handleRequest(Request.Close)
        }
    }

    /**
     * Opens, closes or toggles the drawer
     */
    fun handleRequest(request: Request) {

        // Toggle checks only the current visibility, so an INVISIBLE frame toggles to VISIBLE.
        val finalVisibility = when (request) {
            Request.Open -> VISIBLE
            Request.Close -> GONE
            Request.Toggle -> when (visibility) {
                VISIBLE -> GONE
                else -> VISIBLE
            }
        }

        // Quick exit
        if (visibility == finalVisibility && (finalVisibility != VISIBLE || panel.x == openX.toFloat())) {
            // Already at the target: closed and GONE, or shown with the panel resting at openX.
            return
        }

        // A GONE frame skips layout, so INVISIBLE lets layout compute the positions before the
        // posted animation reads them.
        if (visibility == GONE) {

            // Let the view be laid out before animating
            visibility = INVISIBLE
            post {
                animateDrawer(finalVisibility)
            }

        } else {
            // animateDrawer first moves the panel to the opposite end, so a half-dragged panel
            // jumps before animating.
            animateDrawer(finalVisibility)
        }
    }

    /**
     * Shows the given fragment in the panel
     */
    fun replaceContent(fragmentManager: FragmentManager, content: Fragment) {
        val tx = fragmentManager.beginTransaction()
        // replace removes any fragment already in the panel container.
        tx.replace(panel.id, content, TAG)
        tx.commit()
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // Only touches over the panel's x range may be intercepted for dragging.
        return isTouchOnPanel(e) && dragHelper.shouldInterceptTouchEvent(e)
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        updatePanelPositions()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Positions depend on measured widths, which are settled only after layout.
        updatePanelPositions()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isTouchOnPanel(event)) {
            // Returning true keeps the move events coming for the drag; off-panel touches go to
            // super, which fires the closing click listener.
            dragHelper.processTouchEvent(event)
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    override fun computeScroll() {
        super.computeScroll()
        // Each call advances the settle one step, and the invalidate schedules the next
        // computeScroll until settling ends.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation()
        }
    }

    /**
     * Animates the scrim color and the panel position towards the given visibility
     */
    private fun animateDrawer(finalVisibility: Int) {

        var fromColor: Int
        var toColor: Int

        val toX = if (finalVisibility == VISIBLE) {
            fromColor = hiddenScrimColor
            toColor = shownScrimColor
            openX
        } else {
            fromColor = shownScrimColor
            toColor = hiddenScrimColor
            closedX
        }

        // Reset to starting position
        panel.x = (if (finalVisibility == VISIBLE) closedX else openX).toFloat()
        setBackgroundColor(fromColor)
        // Visible now so both animations show; the target visibility is applied only when the
        // slide ends.
        visibility = VISIBLE

        ValueAnimator.ofObject(argbEvaluator, fromColor, toColor).apply {
            duration = ANIMATION_DURATION_MS
            addUpdateListener { valueAnimator ->
                setBackgroundColor(valueAnimator.animatedValue as Int)
            }
        }.start()

        // For a close, the end action makes the frame GONE so it stops taking touches.
        panel.animate().x(toX.toFloat()).setDuration(ANIMATION_DURATION_MS).withEndAction {
            visibility = finalVisibility
        }.start()
    }

    /**
     * Recomputes the open and closed panel positions for the layout direction
     */
    private fun updatePanelPositions() {

        drawerWidth = panel.measuredWidth

        // Panel 600px wide in a 1080px LTR frame gives closedX 1080, openX 480; in RTL it gives
        // closedX -600, openX 0.
        if (this.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            closedX = -drawerWidth
            openX = 0
        } else {
            closedX = measuredWidth
            openX = closedX - drawerWidth
        }
    }

    /**
     * Whether the touch lies horizontally within the panel
     */
    private fun isTouchOnPanel(event: MotionEvent): Boolean {
        val panelOnScreen = IntArray(2)
        panel.getLocationOnScreen(panelOnScreen)
        val panelRight = panelOnScreen[0] + panel.measuredWidth
        val panelLeft = panelOnScreen[0]
        val x = event.rawX.toInt()
        // The range is left+1 inclusive to right exclusive in screen pixels; the vertical position
        // is not checked.
        return panelLeft + 1 <= x && panelRight > x
    }

    /**
     * Drag handling for the panel
     */
    private inner class Callback : ViewDragHelper.Callback() {

        private val evaluator = ArgbEvaluator()

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {

            // Enforce boundaries left/right
            return if (this@LegacyEndDrawer.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                // RTL example with openX 0, closedX -600: left 50 becomes 0, left -700 becomes
                // -600.
                Math.max(Math.min(left, openX), closedX)
            } else {
                // LTR example with openX 480, closedX 1080: left 300 becomes 480, left 1200
                // becomes 1080.
                Math.min(Math.max(left, openX), closedX)
            }
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            // Keeping the current top makes the drag purely horizontal.
            return child.top
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return if (child == panel) {
                // A nonzero range for the panel lets the helper capture horizontal drags on it.
                child.measuredWidth
            } else 0
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {

            // Only the panel is tracked
            if (changedView != panel) {
                return
            }

            if (left == closedX) {
                panel.x = closedX.toFloat()
                // A drag that reaches the closed position hides the whole frame.
                this@LegacyEndDrawer.visibility = View.GONE
            } else if (Math.min(openX, closedX) <= left && Math.max(openX, closedX) >= left) {
                // Ratio is 0 when open and 1 when closed; left 780 with openX 480, closedX 1080
                // gives 300/600 = 0.5, a halfway color.
                val ratio = (left - openX).toFloat() / (closedX - openX)
                val color = evaluator.evaluate(
                        ratio, shownScrimColor, hiddenScrimColor) as Int
                this@LegacyEndDrawer.setBackgroundColor(color)
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {

            // For the drawer only
            if (releasedChild != panel) {
                return
            }

            // Nothing to settle when already at either end
            val currentX = panel.left
            if (currentX != closedX && currentX != openX) {

                // A fast fling towards the closed side or a position past the halfway point settles closed
                val isRtl = this@LegacyEndDrawer.layoutDirection == View.LAYOUT_DIRECTION_RTL
                // xvel is in pixels per second; more than 400 towards the closed side forces a
                // close.
                val forceReleaseClose = if (isRtl) xvel < -400 else xvel > 400
                // With drawerWidth 600, openX 480 and currentX 800, the distance 320 exceeds 300,
                // so it settles closed.
                val halfwayProgressReached = Math.abs(currentX - openX) > drawerWidth / 2
                val settleLeft = if (!forceReleaseClose && !halfwayProgressReached) openX else closedX

                // True means the settle still has motion left, so the invalidate starts the
                // computeScroll loop.
                if (dragHelper.settleCapturedViewAt(settleLeft, releasedChild.top)) {
                    this@LegacyEndDrawer.postInvalidateOnAnimation()
                }
            }
        }

        override fun tryCaptureView(view: View, pointerId: Int): Boolean {
            // Only the panel can be dragged; the frame itself is never captured.
            return view == panel
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {}
    }

    companion object {

        /**
         * Shared by the color and slide animations so both finish together.
         */
        private const val ANIMATION_DURATION_MS = 300L

        /**
         * Tag given to the fragment placed in the panel.
         */
        private const val TAG = "LegacyEndDrawer.TAG"
    }
}
