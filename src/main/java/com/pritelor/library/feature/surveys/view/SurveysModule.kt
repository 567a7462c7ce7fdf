/*
 * Registers the surveys feature with the host app. It names the module, reads its version from
 * resources, and supplies the app-level and screen-level components plus a details section builder
 * for "survey" entries.
 */
package com.pritelor.library.feature.surveys.view

import android.content.Context
import android.database.Cursor

import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.library.feature.surveys.DefaultSurveysAppComponent
import com.pritelor.library.feature.surveys.DefaultSurveysComponent
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.SurveysAppComponent
import com.pritelor.library.feature.surveys.SurveysAppComponentLazyInit
import com.pritelor.library.feature.surveys.SurveysComponent
import com.pritelor.library.feature.surveys.view.detail.SurveyDetailsSection
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

class SurveysModule(
    private val context: Context,
    private val product: Product
) : Module {

    override val name = "surveys"
    /**
     * Read once when the module is constructed, so the context must hold the surveys resources.
     */
    override val version: String = context.getString(R.string.surveys_version)

    /**
     * This is a custom getter, so each access creates a new DefaultSurveysAppComponent and a new
     * lazy initializer instead of reusing earlier ones.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>> get() {
        return arrayOf(
            ComponentBundle(
                SurveysAppComponent::class,
                DefaultSurveysAppComponent(
                    context,
                    product
                ),
                SurveysAppComponentLazyInit()
            )
        )
    }

    override val screenComponents: Array<ComponentBundle<out ScreenComponent>> get() {
        return arrayOf(
            ComponentBundle(
                SurveysComponent::class,
                DefaultSurveysComponent(product)
            )
        )
    }

    /**
     * Maps the "survey" key to the SurveyDetailsSection constructor, whose parameters match
     * (Cursor, DetailsView, DataObject). A new mutable map is returned on each access, so changes
     * made to one are not kept.
     */
    override val detailsSectionBuilders: MutableMap<String, (Cursor, DetailsView, DataObject) -> DetailsSection?> get() {
        return mutableMapOf(
            "survey" to ::SurveyDetailsSection
        )
    }
}
