/*
 * Loads one map region row by serial from the current schedule database and maps it to a
 * MapRegion. The shared projection lists the columns to select. Optional columns are appended to
 * it the first time the table is found to have them. The same projection is then used to find each
 * column's index in the cursor. A missing database, a SQL failure or no matching row all end in an
 * error on the returned Single.
 */
package com.pritelor.map

import android.annotation.SuppressLint
import android.database.SQLException
import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.product
import com.pritelor.database.DatabaseComponent
import com.squareup.sqldelight.db.SqlCursor
import com.selbero.azimov.util.Projection
import com.selbero.azimov.util.SqliteDB
import io.reactivex.Single

class DefaultMapRegionDataSource : MapRegionDataSource {

    /**
     * Mutable and shared by every call. The twelve fixed columns occupy indexes 0 to 11, so any
     * optional column appended later gets index 12 or above.
     */
    val projection = Projection(
        "map_region.serial _id",
        "map_region.name",
        "map_region.tiles_url",
        "map_region.gps_lat",
        "map_region.gps_long",
        "map_region.zoom_level",
        "map_region.show_main_map",
        "map_region.min_zoom",
        "map_region.max_zoom",
        "map_region.sort_order",
        "map_region.subtitle",
        "map_region.ocean_map",
    )

    /**
     * Returns null when there is no current database or the query throws SQLException. The caller
     * owns the cursor and must close it.
     */
    @SuppressLint("Recycle")
    private fun queryRegionBySerial(serial: Long): SqlCursor? {
        // Only select the optional columns that the table actually has
        synchronized(projection) {
            // The indexOf check stops a column from being appended twice across calls. For
            // example, if only meridian_map_id exists, it is added at index 12 and stays in the
            // projection for later calls.
            if (SqliteDB.fieldExistsInDefault("map_region", "is_deep_map") && projection.indexOf("map_region.is_deep_map") < 0) {
                projection.add("map_region.is_deep_map")
            }
            if (SqliteDB.fieldExistsInDefault("map_region", "deep_map_centre_id") && projection.indexOf("map_region.deep_map_centre_id") < 0) {
                projection.add("map_region.deep_map_centre_id")
            }
            if (SqliteDB.fieldExistsInDefault("map_region", "meridian_map_id") && projection.indexOf("map_region.meridian_map_id") < 0) {
                projection.add("map_region.meridian_map_id")
            }
        }

        // Only rows with show_main_map=1 match, so a region hidden from the main map is reported
        // as missing.
        val sql = "SELECT ${projection.join()} FROM map_region WHERE map_region.show_main_map=1 AND serial=$serial"

        return try {
            product()
                .getAppComponent(DatabaseComponent::class)
                .createScheduleDatabaseAccessUseCase()
                .getCurrentDatabase()
                ?.executeQuery(identifier = null, sql = sql, parameters = 0)
        } catch (e: SQLException) {
            null
        }
    }

    override fun getMapRegion(serial: Long): Single<MapRegion> =
        Single.create<MapRegion> { emitter ->
            queryRegionBySerial(serial) ?.use { cursor ->
                if (cursor.next()) {
                    // Optional columns absent from the projection have index -1, which gives
                    // isDeepMap false and a null centreId and meridianMapId. A null long compares
                    // unequal to 1L, so the flags read as false.
                    MapRegion(
                        serial = serial,
                        name = cursor.getString(projection.indexOf("map_region.name")),
                        tilesUrl = cursor.getString(projection.indexOf("map_region.tiles_url")),
                        gpsLat = cursor.getDouble(projection.indexOf("map_region.gps_lat")),
                        gpsLong = cursor.getDouble(projection.indexOf("map_region.gps_long")),
                        zoomLevel = cursor.getLong(projection.indexOf("map_region.zoom_level"))?.toInt(),
                        showMainMap = cursor.getLong(projection.indexOf("map_region.show_main_map")) == 1L,
                        minZoom = cursor.getLong(projection.indexOf("map_region.min_zoom"))?.toInt(),
                        maxZoom = cursor.getLong(projection.indexOf("map_region.max_zoom"))?.toInt(),
                        sortOrder = cursor.getLong(projection.indexOf("map_region.sort_order"))?.toInt(),
                        subtitle = cursor.getString(projection.indexOf("map_region.subtitle")),
                        oceanMap = cursor.getLong(projection.indexOf("map_region.ocean_map")) == 1L,
                        isDeepMap = projection.indexOf("map_region.is_deep_map").let { it >= 0 && cursor.getLong(it) == 1L },
                        centreId = projection.indexOf("map_region.deep_map_centre_id").let { if (it >= 0) { cursor.getString(it) } else { null } },
                        meridianMapId = projection.indexOf("map_region.meridian_map_id").let { if (it >= 0) { cursor.getString(it) } else { null } }
                    )
                } else {
                    null
                }
            }?.let {
                emitter.onSuccess(it)
            } ?: run {
                // Reached when there is no row, no database or a SQL failure, and all three cases
                // are reported with the same message.
                if (!emitter.isDisposed) {
                    emitter.onError(IllegalArgumentException("No map region exists for given serial"))
                }
            }
        }
}
