/*
 * A type and id pair; lists of these accompany a survey id in answer calls.
 */
package com.pritelor.library.feature.surveys.data

data class LinkedObject(
    val type: String,
    val id: String
)
