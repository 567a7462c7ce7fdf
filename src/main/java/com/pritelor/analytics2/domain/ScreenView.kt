package com.pritelor.analytics2.domain

/**
 * A screen view to report, identified by name and path, with attributes.
 */
interface ScreenView {
    val name: String
    val title: String
    val path: String
    val attributes: Map<String, Any>
}
