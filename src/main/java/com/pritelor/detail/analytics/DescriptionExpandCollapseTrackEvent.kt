/*
 * Builds an analytics event for expanding or collapsing a description. The flag picks the expand
 * or collapse name, and the attributes copy five identifying fields from the data object.
 */
package com.pritelor.detail.analytics

import com.pritelor.analytics2.domain.TrackEvent
import com.selbero.azimov.model.DataObject

class DescriptionExpandCollapseTrackEvent(
    private val expanded: Boolean,
    private val dataObject: DataObject
) : TrackEvent {

    override val name = if(expanded) "description_expand.v1" else "description_collapse.v1"

    /**
     * This is a getter, so the map is rebuilt on each read and shows the data object's values at
     * that moment.
     */
    override val attributes
        get() = mapOf("originalSerial" to dataObject.originalSerial,
            "objectType" to dataObject.typeName,
            "objectSubType" to dataObject.detailsDisplayType,
            "objectId" to dataObject.serialId,
            "objectName" to dataObject.name())

}
