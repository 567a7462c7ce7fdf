package com.pritelor.library.feature.schedule.api.domain.model

import com.pritelor.core.model.ObjectIdentifier

/**
 * One value of extra data for an object, stored under key in the object's extra data map.
 */
data class ExtraData(
    val identifier: ObjectIdentifier,
    val key: String,
    val value: Any?
)
