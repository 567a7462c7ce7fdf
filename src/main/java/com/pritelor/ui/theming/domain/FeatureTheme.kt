/*
 * Caches one feature's theme values in a map that load fills from the repository's emission; until
 * that Maybe succeeds, get returns null and isEmpty stays true.
 */
package com.pritelor.ui.theming.domain

import com.pritelor.ui.theming.data.ThemeRepo
import com.pritelor.ui.theming.data.model.ThemeKey
import io.reactivex.Maybe

class FeatureTheme(private val feature: String) : Theme {
    private val themes = mutableMapOf<ThemeKey, Any>()

    override fun <T> get(themeKey: ThemeKey): T? {
        return themes[themeKey] as? T?
    }

    override fun contains(themeKey: ThemeKey): Boolean {
        return themes.containsKey(themeKey)
    }

    override val isEmpty: Boolean
        get() = themes.isEmpty()

    fun load(repo: ThemeRepo): Maybe<Theme> {
        return repo.getTheme(feature).map {themes.putAll(it); this}
    }
}
