/*
 * Describes a details screen built around the Nav's data object. The attributes and the screen
 * name come from that object, and the path and title come from the Nav.
 */
package com.selbero.azimov.fragments.analytics

import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType
import com.selbero.azimov.pojo.Nav

class DetailsScreenView(val nav : Nav) : ScreenView {

    /**
     * Read from the Nav on first use and then cached, so later changes to nav.dataObject are not
     * picked up.
     */
    private val dataObject: DataObject? by lazy { nav.dataObject }

    override fun getPath(): String = nav.buildUrl(false)

    /**
     * With no data object, all four keys are still present but hold null.
     */
    override fun getAttributes(): Map<String, Any?> = mutableMapOf<String, Any?>().also {

        it["objectId"] = dataObject?.serialId
        it["externalId"] = dataObject?.originalSerial
        it["objectSubType"] = dataObject?.detailsDisplayType
        it["objectName"] = dataObject?.name()

    }

    override fun getName(): String = buildEventName()

    /**
     * Returns "" when there is no data object. A display type starting with "et_" loses that
     * prefix and has its underscores turned into spaces, so "et_speaker_bio" gives "speaker bio
     * details". Any other type uses the canonical type followed by " details".
     */
    private fun buildEventName(): String {
        val data = dataObject ?: return ""
        val builder = StringBuilder()
        val type: String = data.detailsDisplayType
        if (type.startsWith("et_")) {
            builder.append(type.substring(type.indexOf("_") + 1).replace("_", " "))
        } else builder.append(data.canonicalType)
        builder.append(" details")
        return builder.toString()
    }

    override fun getTitle(): String? = nav.title

}
