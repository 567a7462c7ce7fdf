/*
 * Contract for looking up a single map region by its serial.
 */
package com.pritelor.map

import io.reactivex.Single

interface MapRegionDataSource {
    fun getMapRegion(serial: Long): Single<MapRegion>
}
