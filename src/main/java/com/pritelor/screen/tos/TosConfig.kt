/*
 * Reads the terms_of_service_enabled boolean resource on each call, and is open for overriding.
 */
package com.pritelor.screen.tos

import com.selbero.azimov.Controller
import com.selbero.azimov.R

open class TosConfig {

    open fun isTosEnabled(): Boolean {
        return Controller.getContext().resources.getBoolean(R.bool.terms_of_service_enabled)
    }

}
