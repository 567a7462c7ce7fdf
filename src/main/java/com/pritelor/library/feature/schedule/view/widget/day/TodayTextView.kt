/*
 * A text view with a custom today drawable state, so that selectors can style the current day.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import android.util.AttributeSet
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.view.AzimovTextView

class TodayTextView : AzimovTextView {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(
            context,
            attrs,
            defStyleAttr
    )

    companion object {
        private val TODAY_STATE_SET = intArrayOf(R.attr.state_today)
    }

    private var isToday = false

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        if (isToday) {
            // One extra slot is reserved so that mergeDrawableStates can append state_today to the
            // array.
            val drawableState = super.onCreateDrawableState(extraSpace + 1)

            return mergeDrawableStates(drawableState, TODAY_STATE_SET)
        }

        return super.onCreateDrawableState(extraSpace)
    }

    fun setToday(today: Boolean) {
        if (isToday != today) {
            isToday = today
            // refreshDrawableState runs only on a real change and makes onCreateDrawableState run
            // again.
            refreshDrawableState()
        }
    }
}
