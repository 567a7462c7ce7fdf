/*
 * Describes a "link_action.v1" analytics event for a link action taken on a data object. Its
 * attributes combine the object's identifiers, type and title with the link type name and URL.
 */
package com.pritelor.library.feature.schedule.actions.analytics

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.library.feature.schedule.actions.data.LinkActionModel
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType

class LinkActionTrackEvent(private val dataObject: DataObject,
                           private val actionModel: LinkActionModel
): TrackEvent {
    override val name = "link_action.v1"
    /**
     * Built once when the event is created, so later changes to the object or model are not
     * reflected.
     */
    override val attributes = mapOf(
        "originalSerial" to dataObject.originalSerial,
        "objectId" to dataObject.serialId,
        "linkType" to actionModel.type.name,
        "objectType" to dataObject.canonicalType,
        "objectSubType" to dataObject.detailsDisplayType,
        "title" to dataObject.name(),
        "url" to actionModel.url
    )
}
