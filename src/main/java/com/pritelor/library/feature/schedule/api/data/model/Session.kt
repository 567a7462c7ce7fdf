/*
 * Immutable session record. Only id, title and the two ZonedDateTime bounds are required; the rest
 * default to null or an empty list.
 */
package com.pritelor.library.feature.schedule.api.data.model

import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

data class Session(
    val id: String,
    val title: String,
    val timeStart: ZonedDateTime,
    val timeStop: ZonedDateTime,
    val venue: String? = null,
    val pictureUrl: String? = null,
    val subtitle: String? = null,
    val categories: List<ObjectIdentifier> = emptyList(),
    val timeDisplay: String? = null
)
