/*
 * Domain form of an object type: a required type and an optional subtype, which defaults to null.
 */
package com.pritelor.library.feature.recommendations.app.domain

data class ObjectTypeDTO(
    val type: String,
    val subtype: String? = null
)
