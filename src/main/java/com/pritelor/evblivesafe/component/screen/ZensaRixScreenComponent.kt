/*
 * Registers the tip list screen under "/zensarix" with the standard menu item and a
 * TipListViewFragment; that fragment looks this component up through Product and calls
 * createConfig to get its settings.
 */
package com.pritelor.evblivesafe.component.screen

import androidx.fragment.app.Fragment

import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.evblivesafe.ZensaRixConfig
import com.pritelor.evblivesafe.view.TipListViewFragment
import com.pritelor.screen.ScreenComponent

class ZensaRixScreenComponent: ScreenComponent {

    override val path: String
        get() = "/zensarix"

    override fun onRelease() {
    }

    override val menuItemInflater: MenuItemInflater
        get() = StandardMenuItemVH

    /**
     * Each call returns a new ZensaRixConfig.
     */
    fun createConfig(): ZensaRixConfig {
        return ZensaRixConfig()
    }

    /**
     * Each read builds a new TipListViewFragment.
     */
    override val fragment: Fragment
        get() = TipListViewFragment()
}
