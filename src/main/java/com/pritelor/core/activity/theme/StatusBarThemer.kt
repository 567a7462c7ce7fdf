package com.pritelor.core.activity.theme

import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.theme.Themer
import com.selbero.azimov.R

/**
 * Handles the theming of the status bar
 */
open class StatusBarThemer : Themer<AppCompatActivity, ActivityTheme> {

    /**
     * Apply the theme
     *
     * @param themeable the AppCompatActivity to apply the theme to
     * @param theme the ActivityTheme to apply
     */
    override fun applyTheme(themeable: AppCompatActivity, theme: ActivityTheme) {
        // Status bar colouring is gated by a boolean resource. When it is false, or the colour is
        // null, the window colour is left unchanged.
        if (themeable.resources.getBoolean(R.bool.q)) {
            theme.statusBarColor?.let {
                themeable.window.statusBarColor = it
            }
        }
    }

}
