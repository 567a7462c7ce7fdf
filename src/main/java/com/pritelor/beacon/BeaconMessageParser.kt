package com.pritelor.beacon

import android.net.Uri
import com.selbero.azimov.pojo.Nav

/**
 * Picks what a triggered beacon action shows: its message and deep link when the deep link leads
 * into the current event, else the fallback message and fallback deep link.
 */
open class BeaconMessageParser(private val beaconHelper: BeaconHelper) {

    data class ParsedMessage(val message: String, val nav: Nav?)

    /**
     * Null when the action has no text to show, or may not trigger now.
     */
    open fun parse(action: BeaconAction): ParsedMessage? {
        if (!beaconHelper.canTrigger(action)) {
            return null
        }
        val primaryNav = action.deeplinkUrl.takeIf { it.isNotEmpty() }?.let { Nav(Uri.parse(it)) }
        val usePrimary = primaryNav == null || primaryNav.isCurrentEvent
        val message = if (usePrimary) action.message else action.fallbackMessage ?: action.message
        val nav = if (usePrimary) primaryNav ?: action.nav else action.nav
        return message?.takeIf { it.isNotBlank() }?.let { ParsedMessage(it, nav) }
    }
}
