/*
 * Records a favorite or unfavorite action on a DataObject as an analytics TrackEvent with a fixed
 * versioned name. Its attribute map is rebuilt from the object on every read.
 */
package com.selbero.azimov.pojo

import com.pritelor.analytics2.domain.TrackEvent
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType

class FavoriteTrackEvent(
    private val dataObject: DataObject,
    private val favorite: Boolean
) : TrackEvent {

    override val name: String
        get() = "favorite_toggle.v1"

    override val attributes: Map<String, Any?>
        get() {
            val map = mutableMapOf<String, Any?>()
            map["favoriteType"] = "favorite"
            map["objectType"] = dataObject.canonicalType
            map["objectSubType"] = dataObject.detailsDisplayType
            map["objectId"] = dataObject.serialId
            map["title"] = dataObject.name()
            // The toggle state is sent as a number: 1 when favorited and 0 otherwise.
            map["value"] = if (favorite) 1 else 0
            return map
        }
}
