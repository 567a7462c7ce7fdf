/*
 * Menu section record with a title and an optional pinned flag.
 */
package com.pritelor.core.navigation.data

data class NavigationSection(
    val id: Int,
    val title: String,
    val pinned: Boolean = false
)
