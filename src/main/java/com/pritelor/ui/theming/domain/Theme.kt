/*
 * Read-only lookup of themed values by key, with an emptiness check.
 */
package com.pritelor.ui.theming.domain

import com.pritelor.ui.theming.data.model.ThemeKey

interface Theme {
    fun <T> get(themeKey: ThemeKey): T?
    fun contains(themeKey: ThemeKey): Boolean
    val isEmpty: Boolean
}
