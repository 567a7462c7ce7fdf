/*
 * Records a favorite toggle on a DataObject as a version two analytics event. The type is a
 * readable label derived from the object's display type, and the action is sent as a word instead
 * of a number.
 */
package com.selbero.azimov.pojo

import com.pritelor.analytics2.domain.TrackEvent
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType

class FavoriteTrackEventV2(
    private val dataObject: DataObject,
    private val favorite: Boolean
) : TrackEvent {

    override val name: String
        get() = "favorite_toggle.v2"

    private fun buildType(): String {
        val sb = StringBuilder()
        val detailDisplayType = dataObject.detailsDisplayType
        // Display types with the "et_" prefix lose everything up to the first underscore and have
        // their remaining underscores turned into spaces, so "et_main_stage" becomes "main stage".
        // Any other value falls back to the canonical type.
        if (detailDisplayType.startsWith("et_")) {
            val startIndex = detailDisplayType.indexOf("_")
            sb.append(detailDisplayType.substring(startIndex + 1).replace("_", " "))
        } else {
            sb.append(dataObject.canonicalType)
        }
        return sb.toString()
    }

    override val attributes: Map<String, Any?>
        get() = mapOf(
            "title" to dataObject.name(),
            "type" to buildType(),
            "action_value" to if (favorite) "favorite" else "unfavorite",
            "originalSerial" to dataObject.originalSerial,
            "objectId" to dataObject.serialId,
            "objectSubType" to dataObject.detailsDisplayType
        )
}
