package com.pritelor.screen.map

import androidx.fragment.app.Fragment

import com.pritelor.map.MapRegion

/**
 * A creator that matches against a Region
 */
interface MapCreator {

    /**
     * Lets a caller test a region before asking for its fragment.
     */
    fun canHandle(region: MapRegion): Boolean

    fun createFragment(region: MapRegion): Fragment

}
