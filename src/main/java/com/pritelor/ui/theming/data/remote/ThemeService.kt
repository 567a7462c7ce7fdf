/*
 * Contract for fetching a feature's themes, given the previous version hash if there is one.
 */
package com.pritelor.ui.theming.data.remote

import io.reactivex.Maybe

interface ThemeService {
  fun fetchThemes(feature: String, versionHash: String?): Maybe<ThemeServiceResult>
}
