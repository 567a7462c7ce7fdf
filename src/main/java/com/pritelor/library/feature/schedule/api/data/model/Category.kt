/*
 * Immutable category record in which parentId and sortOrder may be null.
 */
package com.pritelor.library.feature.schedule.api.data.model

data class Category(
    val id: String,
    val name: String,
    val parentId: String?,
    val sortOrder: Int?
)
