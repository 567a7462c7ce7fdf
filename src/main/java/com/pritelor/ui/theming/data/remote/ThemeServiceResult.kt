/*
 * Holds fetched theme values together with their version hash; Success is the only subtype.
 */
package com.pritelor.ui.theming.data.remote

import com.pritelor.ui.theming.data.model.ThemeKey

sealed class ThemeServiceResult {
  data class Success(val themeValues: Map<ThemeKey, String>, val versionHash: String) : ThemeServiceResult()
}
