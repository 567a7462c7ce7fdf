/*
 * Moves three ConstraintLayout guidelines so content stays clear of the status bar and display
 * cutout, never closer than the given margins. On Android R and later it reads those insets
 * ignoring visibility; earlier it takes the larger of the system window and cutout safe insets on
 * each side.
 */
package com.pritelor.auth.view

import android.os.Build
import android.view.View
import android.view.WindowInsets
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import kotlin.math.max

internal class WindowInsetsGuidelineListener(
    private val topGuideline: Guideline,
    private val topMargin: Int,
    private val startGuideline: Guideline,
    private val startMargin: Int,
    private val endGuideline: Guideline,
    private val endMargin: Int
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val systemBarInset = insets.toWindowInsets()
                ?.getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout() or WindowInsets.Type.statusBars())

            if (systemBarInset != null) {
                val top = systemBarInset.top
                val start = systemBarInset.left
                val end = systemBarInset.right

                // Each guideline sits at the larger of its margin and the inset: a 16px top margin
                // with a 24px status bar puts the top guideline at 24px.
                topGuideline.setGuidelineBegin(max(topMargin, top))
                startGuideline.setGuidelineBegin(max(startMargin, start))
                endGuideline.setGuidelineEnd(max(endMargin, end))
            }
        } else {
            val displayCutout = insets.displayCutout
            val systemInsets = insets.systemWindowInsets

            val top = max(systemInsets.top, displayCutout?.safeInsetTop ?: 0)
            val start = max(systemInsets.left, displayCutout?.safeInsetLeft ?: 0)
            val end = max(systemInsets.right, displayCutout?.safeInsetRight ?: 0)

            topGuideline.setGuidelineBegin(max(topMargin, top))
            startGuideline.setGuidelineBegin(max(startMargin, start))
            endGuideline.setGuidelineEnd(max(endMargin, end))
        }

        // Consumes system window and cutout insets, so views below this one do not apply them
        // again.
        return insets.consumeSystemWindowInsets().consumeDisplayCutout()
    }
}
