/*
 * Contract for a registry of detail section providers. Each provider builds a DetailsSection from
 * a Cursor, a DetailsView and a DataObject, is registered by name and is looked up by style.
 */
package com.pritelor.detail

import android.database.Cursor

import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

import kotlin.jvm.functions.Function3

interface DetailSectionProviderFactory {
    fun registerSectionProvider(
        sectionName: String,
        sectionProvider: Function3<Cursor, DetailsView, DataObject, DetailsSection>
    )

    /**
     * Nullable return: callers must handle a style that has no provider.
     */
    fun getSectionProvider(
        style: String
    ): Function3<Cursor, DetailsView, DataObject, DetailsSection>?

    fun getSectionNames(): MutableList<String>
}
