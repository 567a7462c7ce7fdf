/*
 * Registers the emergency-call deeplink screen under the path "/zensarix_emergency_call". It shows
 * with the standard menu item and a ZensaRixEmergencyCallDeeplinkHandler fragment, and its release
 * step does nothing.
 */
package com.pritelor.evblivesafe.component.screen

import androidx.fragment.app.Fragment

import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.evblivesafe.ZensaRixConfig
import com.pritelor.evblivesafe.ZensaRixEmergencyCallDeeplinkHandler
import com.pritelor.screen.ScreenComponent

class ZensaRixEmergencyCallHandlerScreenComponent: ScreenComponent {

    override val path: String
        get() = "/zensarix_emergency_call"

    override fun onRelease() {
    }

    override val menuItemInflater: MenuItemInflater
        get() = StandardMenuItemVH

    /**
     * Builds a fresh ZensaRixConfig on every call; nothing is cached here.
     */
    fun createConfig(): ZensaRixConfig {
        return ZensaRixConfig()
    }

    /**
     * The getter builds a new handler fragment on every read, so a caller that needs one instance
     * must keep the first result.
     */
    override val fragment: Fragment
        get() = ZensaRixEmergencyCallDeeplinkHandler()
}
