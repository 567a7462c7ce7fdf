/*
 * Display-side section with id, title and pinned flag.
 */
package com.pritelor.core.navigation.domain

data class NavMenuSection(
    val id: Int,
    val title: String,
    val pinned: Boolean
)
