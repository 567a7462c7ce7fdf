/*
 * Supplies the registered and waitlisted status drawables from theme keys, returning null when the
 * config disables that image. Each access rechecks the config and calls the drawable builder
 * again.
 */
package com.pritelor.sessionstates

import android.graphics.drawable.Drawable
import com.selbero.azimov.model.Theme

open class SessionStatesTheme(private val config: SessionStatesConfig) {

    open val registeredDrawable: Drawable?
        get() {
            return if (config.showRegisteredImage) {
                Theme.DrawableBuilder.forKey("session_state_registered").build()
            } else {
                null
            }
        }

    open val waitlistedDrawable: Drawable?
        get() {
            return if (config.showWaitlistedImage) {
                Theme.DrawableBuilder.forKey("session_state_waitlisted").build()
            } else {
                null
            }
        }
}
