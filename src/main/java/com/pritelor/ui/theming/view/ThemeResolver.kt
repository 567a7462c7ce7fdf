/*
 * Supplies a ViewTheme stream for an optional feature name.
 */
package com.pritelor.ui.theming.view

import io.reactivex.Observable

interface ThemeResolver {
    fun resolve(feature: String?): Observable<ViewTheme>
}
