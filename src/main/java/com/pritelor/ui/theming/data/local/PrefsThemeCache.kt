/*
 * Stores each theme value as its own preference entry, named by a prefix plus ThemeKey's dotted
 * text. Loading gets every stored entry and keeps those starting with the prefix, the feature and
 * a dot, so "home" does not match "homepage". It then drops null values, splits the rest of each
 * name on dots into feature, item, type and property, and turns each value into a string.
 */
package com.pritelor.ui.theming.data.local

import com.pritelor.core.model.PreferenceHelper
import com.pritelor.ui.theming.data.model.ThemeKey

class PrefsThemeCache(private val preferenceHelper: PreferenceHelper) : ThemeCache {
  /**
   * For example, a key with parts "home", "header", "text", "color" becomes
   * "com.pritelor.ui.theming.home.header.text.color".
   */
  private fun ThemeKey.toPreferenceKey(): String = "com.pritelor.ui.theming.$this"

  override fun saveValues(values: Map<ThemeKey, String>) = with(preferenceHelper.syncPreference) {
    values.forEach { (key, value) -> putString2(key.toPreferenceKey(), value) }
  }

  // Stored keys have the form "com.pritelor.ui.theming.feature.item.type.property"
  override fun loadValues(feature: String): Map<ThemeKey, String> =
    preferenceHelper.syncPreference
      .getAll2()
      .filterKeys { preferenceKey -> preferenceKey.startsWith("com.pritelor.ui.theming.$feature.") }
      .filterValues { it != null }
      .mapKeys { (preferenceKey, _) ->
        preferenceKey.removePrefix("com.pritelor.ui.theming.")
          .split(".")
          .let { (feature, item, type, property) -> ThemeKey(feature, item, type, property) }
      }
      .mapValues { it.value.toString() }
}
