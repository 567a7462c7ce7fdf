/*
 * A filter widget's contract: bind supplies its title, semantics, theme, source data and saved
 * state, and render redraws it from a model.
 */
package com.pritelor.library.feature.filters.view

import android.view.View
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import io.reactivex.Observable

interface FilterView {

    val view: View

    val selectionOutput: Observable<out Any>

    /**
     * This is null by default, for widgets that emit no state changes.
     */
    val stateOutput: Observable<out Any>?
        get() = null

    fun bind(title: String,
             semantics: FilterSemantics,
             theme: FilterTheme,
             sourceData: Any,
             state: Any?)

    fun render(model: Any?)
}
