/*
 * Holds a decoded guide: three lists of ClusterEvent, the last read from key private, plus two
 * open-ended maps.
 */
package com.pritelor.multievent.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClusterGuide(
    val featured: List<ClusterEvent>,
    val events: List<ClusterEvent>,
    @Json(name = "private") val privateEvents: List<ClusterEvent>,
    val meta: Map<String, Any?>,
    val app: Map<String, Any?>,
)
