/*
 * Reads an optional width ratio and height ratio from XML attributes. When measured, each
 * dimension that has a ratio is sized to that fraction of the display, and the parent's limits are
 * ignored. A dimension without a ratio uses the normal spec resolution. The view is forced
 * invisible and never draws.
 */
package com.pritelor.library.feature.today.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.pritelor.library.feature.schedule.R
import kotlin.math.floor
import kotlin.math.min

/**
 * Invisible space sized as a ratio of the screen's width and height
 */
internal class ScreenRatioSpace @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * A value of -1.0 marks a dimension with no usable ratio.
     */
    private val widthRatio: Double
    private val heightRatio: Double

    init {
        // Only VISIBLE is switched, so GONE set in XML still removes the view from layout.
        if (visibility == VISIBLE) {
            visibility = INVISIBLE
        }

        context.obtainStyledAttributes(attrs, R.styleable.ScreenRatioSpace).apply {
            widthRatio = parseRatio(getString(R.styleable.ScreenRatioSpace_widthRatio))
            heightRatio = parseRatio(getString(R.styleable.ScreenRatioSpace_heightRatio))
            // The typed array must be recycled once both values are read.
            recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resolveSize(suggestedMinimumWidth, widthMeasureSpec)
        val height = resolveSize(suggestedMinimumHeight, heightMeasureSpec)

        if (heightRatio < 0 && widthRatio < 0) {
            setMeasuredDimension(width, height)
            return
        }

        context.resources.displayMetrics.apply {
            setMeasuredDimension(
                if (widthRatio > 0) {
                    // With widthPixels 1080 and a ratio of 1:2, this gives floor(540.0) = 540. A
                    // ratio of exactly 0, such as 0:1, fails the check and keeps the spec size.
                    floor(widthPixels * widthRatio)
                } else {
                    width.toDouble()
                }.toInt(),
                if (heightRatio > 0) {
                    floor(heightPixels * heightRatio)
                } else {
                    height.toDouble()
                }.toInt()
            )
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        // Draws nothing
    }

    /**
     * Its JVM name differs from View's static resolveSize. In UNSPECIFIED mode it falls back to
     * the suggested minimum size.
     */
    @JvmName("resolveSpecSize")
    private fun resolveSize(size: Int, measureSpec: Int): Int {
        return when (MeasureSpec.getMode(measureSpec)) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(measureSpec)
            MeasureSpec.AT_MOST -> min(size, MeasureSpec.getSize(measureSpec))
            else -> size
        }
    }

    /**
     * @param ratio in "WIDTH:HEIGHT" format, e.g. 2:1
     * @return the ratio as a number, or -1 if no ratio is defined for that dimension
     **/
    private fun parseRatio(ratio: String?): Double {
        // Only two runs of digits joined by a colon are accepted, so "1:4" gives 0.25. Null,
        // spaces or decimals give -1.0.
        return if (ratio != null && ratio.matches(Regex("\\d+:\\d+"))) {
            ratio.split(":").let {
                it[0].toDouble() / it[1].toDouble()
            }
        } else -1.0
    }
}
