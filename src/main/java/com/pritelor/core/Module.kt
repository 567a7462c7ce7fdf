/*
 * Contract for a module: it must give a name and a version, and may supply app components, screen
 * components and detail-section builders, each of which is null unless overridden.
 */
package com.pritelor.core

import android.database.Cursor

import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

/**
 * The interface for Modules
 */
interface Module {
    val name: String
    val version: String

    val appComponents: Array<ComponentBundle<out AppComponent>>?
        get() = null
    val screenComponents: Array<ComponentBundle<out ScreenComponent>>?
        get() = null

    // A map of detail section view builders. Optional.
    val detailsSectionBuilders: Map<String, ((Cursor, DetailsView, DataObject) -> DetailsSection?)>?
        get() = null
}
