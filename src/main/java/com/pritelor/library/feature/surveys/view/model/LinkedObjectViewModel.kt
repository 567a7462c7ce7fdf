package com.pritelor.library.feature.surveys.view.model

/**
 * Model representation of a linked object.
 */
data class LinkedObjectViewModel(
    val type: String,
    val id: String
)
