package com.pritelor.core.activity.theme

import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.theme.Themer

/**
 * Handles the theming of the action bar
 */
class ActionBarThemer : Themer<AppCompatActivity, ActivityTheme> {

    /**
     * Apply the theme
     *
     * @param themeable the AppCompatActivity to apply the theme to
     * @param theme the ActivityTheme to apply
     */
    override fun applyTheme(themeable: AppCompatActivity, theme: ActivityTheme) {
        // Activities without a support action bar are left untouched, and the background drawable
        // is then never read.
        themeable.supportActionBar?.let {
            it.setBackgroundDrawable(theme.backgroundDrawable)
        }
    }

}
