/*
 * Holds a type string and an id that together identify a linked object.
 */
package com.pritelor.library.feature.surveys.domain

data class LinkedObjectDTO(
    val type: String,
    val id: String
)
