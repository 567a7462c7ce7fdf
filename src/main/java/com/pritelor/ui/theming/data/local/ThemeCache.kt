/*
 * Contract for writing theme values and reading them back one feature at a time.
 */
package com.pritelor.ui.theming.data.local

import com.pritelor.ui.theming.data.model.ThemeKey

interface ThemeCache {
  fun saveValues(values: Map<ThemeKey, String>)

  fun loadValues(feature: String): Map<ThemeKey, String>
}
