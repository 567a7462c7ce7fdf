/*
 * Keeps custom detail section providers keyed by style name, in the order they were first
 * registered, and reports them alongside the built-in styles. Registering a style that already
 * exists replaces its provider and keeps its place.
 */
package com.pritelor.detail.view

import android.database.Cursor
import com.pritelor.detail.DetailSectionProviderFactory
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.DetailsDisplay
import kotlin.jvm.functions.Function3

open class DefaultDetailSectionProviderFactory : DetailSectionProviderFactory {

    private val sectionProviders: MutableMap<String, Function3<Cursor, DetailsView, DataObject, DetailsSection>> =
        LinkedHashMap<String, Function3<Cursor, DetailsView, DataObject, DetailsSection>>()

    override fun getSectionNames(): MutableList<String> {
        val result = DetailsDisplay.EStyle.getAllStyles()
        // Built-in styles come first, then registered ones; a registered name that matches a
        // built-in style appears twice in the result.
        result.addAll(sectionProviders.keys)
        return result
    }

    override fun getSectionProvider(style: String): Function3<Cursor, DetailsView, DataObject, DetailsSection>? {
        // Null for any style never registered, including the built-in styles unless a provider was
        // registered for them.
        return sectionProviders[style]
    }

    override fun registerSectionProvider(style: String, detailsSectionProvider: Function3<Cursor, DetailsView, DataObject, DetailsSection>) {
        sectionProviders[style] = detailsSectionProvider
    }
}
