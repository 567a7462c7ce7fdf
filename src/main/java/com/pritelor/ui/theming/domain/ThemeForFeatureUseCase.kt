/*
 * Loads a feature's theme and completes empty when it holds no values, so callers can fall back.
 */
package com.pritelor.ui.theming.domain

import com.pritelor.ui.theming.data.ThemeRepo
import io.reactivex.Maybe

open class ThemeForFeatureUseCase(private val repo: ThemeRepo) {
    open fun getTheme(feature: String) : Maybe<Theme> {
        return FeatureTheme(feature).load(repo).filter { !it.isEmpty }
    }
}
