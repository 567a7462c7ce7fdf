/*
 * Immutable record pairing a string key and value with an id and ObjectType.
 */
package com.pritelor.library.feature.schedule.api.data.model

import com.pritelor.core.model.ObjectType

data class DataExtensionModel(
    val id: String,
    val key: String,
    val value: String,
    val type: ObjectType
)
