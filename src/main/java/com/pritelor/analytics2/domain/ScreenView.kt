/*
 * Exposes a screen view's name, optional title, path and attributes.
 */
package com.pritelor.analytics2.domain

interface ScreenView {
    fun getName(): String
    fun getTitle(): String?
    fun getPath(): String
    fun getAttributes(): Map<String, Any?>
}
