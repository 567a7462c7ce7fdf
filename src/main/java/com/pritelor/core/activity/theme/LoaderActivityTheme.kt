package com.pritelor.core.activity.theme

import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.R

/**
 * Defines the theme for a loader activity
 */
open class LoaderActivityTheme(activity: AppCompatActivity) : DefaultActivityTheme(activity) {

    /**
     * Only the style differs. Colours, title and drawable all come from DefaultActivityTheme.
     */
    override val styleRes: Int
        get() = if (darkMode) R.style.f else R.style.g

}
