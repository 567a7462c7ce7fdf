/*
 * Supplies the map screen at path "/map". The registry and region data source are each created
 * once, on first access. Every read of fragment builds a new Places_GMap_Activity_Fragment.
 */
package com.pritelor.screen.map

import androidx.fragment.app.Fragment

import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.map.DefaultMapRegionDataSource
import com.pritelor.map.MapRegionDataSource
import com.selbero.azimov.fragments.Places_GMap_Activity_Fragment

/**
 * Default MapComponent
 * Provides a screen for the Places_GMap_Activity_Fragment
 */
class DefaultMapComponent: MapComponent {

    /**
     * The default registry starts from an empty private map, so creators is an empty list here.
     */
    override val mapCreatorRegistry: MapCreatorRegistry by lazy { DefaultMapCreatorRegistry() }
    override val mapRegionDataSource: MapRegionDataSource by lazy { DefaultMapRegionDataSource() }
    /**
     * This is a getter, not a stored value, so each read returns a fresh fragment instance.
     */
    override val fragment: Fragment
        get() = Places_GMap_Activity_Fragment()
    override fun onRelease() {}

    override val menuItemInflater: MenuItemInflater
        get() = StandardMenuItemVH

    override val path: String
        get() = "/map"

}
