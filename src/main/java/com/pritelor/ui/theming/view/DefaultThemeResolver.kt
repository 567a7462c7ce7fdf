/*
 * Chooses the ViewTheme for a screen. With a feature name, it wraps that feature's loaded theme in
 * DefaultViewTheme. It falls back to BuildViewTheme when there is no feature or when the feature's
 * theme comes back empty.
 */
package com.pritelor.ui.theming.view

import com.pritelor.ui.theming.domain.ThemeForFeatureUseCase
import io.reactivex.Maybe
import io.reactivex.Observable

open class DefaultThemeResolver(private val themeForFeatureUseCase: ThemeForFeatureUseCase) : ThemeResolver {
    override fun resolve(feature: String?): Observable<ViewTheme> {
        return if (feature != null) {
            featureTheme(feature)
        } else {
            defaultTheme()
        }
    }

    open fun defaultTheme(): Observable<ViewTheme> {
        return Observable.just(BuildViewTheme())
    }

    open fun featureTheme(feature: String): Observable<ViewTheme> {
        return themeForFeatureUseCase.getTheme(feature).map<ViewTheme> {DefaultViewTheme(it)}
            .switchIfEmpty(Maybe.just<ViewTheme>(BuildViewTheme())).toObservable()
    }
}
