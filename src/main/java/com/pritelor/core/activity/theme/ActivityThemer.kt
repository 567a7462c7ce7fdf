/*
 * Styles an activity from an ActivityTheme: the constructor applies the theme's style, setTitle
 * colors the action-bar title, and applyThemers passes the same activity and theme to each themer.
 */
package com.pritelor.core.activity.theme

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.theme.Themer
import com.selbero.azimov.util.CustomFont

/**
 * Handles the theming of an activity
 */
open class ActivityThemer @JvmOverloads constructor(
        private val activity: AppCompatActivity,
        private val theme: ActivityTheme = DefaultActivityTheme(activity),
        private vararg val themers: Themer<in AppCompatActivity, in ActivityTheme> = arrayOf(
                ActionBarThemer(),
                StatusBarThemer()
        )
) {

    private val font = CustomFont.getInstance(activity.applicationContext)

    init {
        // Runs at construction, so the instance should be built before the activity creates its
        // views, or the style has no effect.
        activity.setTheme(this.theme.styleRes)
    }

    /**
     * Set the title of the activity
     *
     * @param title the title to set
     */
    open fun setTitle(title: String) {
        // Without a support action bar the title is left unchanged.
        activity.supportActionBar?.let { actionBar ->
            val builder = font.createStyledText(title, theme.titleAlpha)
            // The color span covers the whole title, for example characters 0 to 4 of "Home".
            builder.setSpan(
                    ForegroundColorSpan(this.theme.titleColor),
                    0,
                    title.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            actionBar.title = builder
        }
    }

    /**
     * Apply all the themers
     */
    open fun applyThemers() {
        // Themers run in array order; the default applies the action bar, then the status bar.
        themers.forEach { themer ->
            themer.applyTheme(activity, theme)
        }
    }

}
