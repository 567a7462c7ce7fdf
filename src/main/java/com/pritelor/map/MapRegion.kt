/*
 * Holds the values of one map region as read from storage. Every field except the serial and the
 * three flags may be null.
 */
package com.pritelor.map

data class MapRegion(
    val serial: Long,
    val name: String?,
    val tilesUrl: String?,
    val gpsLat: Double?,
    val gpsLong: Double?,
    val zoomLevel: Int?,
    val showMainMap: Boolean,
    val minZoom: Int?,
    val maxZoom: Int?,
    val sortOrder: Int?,
    val subtitle: String?,
    val oceanMap: Boolean,
    val isDeepMap: Boolean,
    val centreId: String?,
    val meridianMapId: String?
)
