/*
 * Draws grey dots at each whole value from min to max, spaced evenly across the width inside the
 * padding. It draws them before the seek bar's own drawing.
 */
package com.pritelor.library.feature.surveys.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

/**
 * A [DiscreteSeekBar] that draws a tick mark at each value of its range, so the steps of a rating
 * can be seen.
 */
open class DiscreteSeekBarWithTicks @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : DiscreteSeekBar(context, attrs) {

    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = TICK_COLOR
    }

    /**
     * Converts dp to pixels, so at density 3 the radius is 6 px.
     */
    private val tickRadius = TICK_RADIUS_DP * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        val steps = max - min
        // Ticks are drawn only for 1 to MAX_TICKS steps, so a zero or reversed range, or a range
        // wider than 20, gets none. For example, min 1 and max 5 give 4 steps and 5 dots, at 0, ¼,
        // ½, ¾ and the full width.
        if (steps in 1..MAX_TICKS) {
            val left = paddingLeft.toFloat()
            val width = (getWidth() - paddingLeft - paddingRight).toFloat()
            val centerY = height / 2f
            for (i in 0..steps) {
                canvas.drawCircle(left + width * i / steps, centerY, tickRadius, tickPaint)
            }
        }
        // The super call runs after the dots, so the track and thumb paint over them.
        super.onDraw(canvas)
    }

    private companion object {
        const val MAX_TICKS = 20
        const val TICK_RADIUS_DP = 2f
        const val TICK_COLOR = 0xFF9E9E9E.toInt()
    }
}
