package com.pritelor.screen.map

import com.pritelor.map.MapRegionDataSource
import com.pritelor.screen.ScreenComponent

/**
 * Responsible for creating dependencies that the map/venue system needs
 */
interface MapComponent: ScreenComponent {

    /** Provides an instance of the Map Creator Registry responsible for creating map instances **/
    val mapCreatorRegistry: MapCreatorRegistry

    /** Provides an instance of the data source for the map regions used in the app **/
    val mapRegionDataSource: MapRegionDataSource

}
