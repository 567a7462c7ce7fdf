/*
 * Declares the recommendations module: its name, a version read from string resources, one app
 * component, one screen component and one details section builder. The app and screen components
 * both receive the product given at construction. Every getter creates new arrays, components and
 * maps on each access rather than caching them.
 */
package com.pritelor.library.feature.recommendations

import android.content.Context
import android.database.Cursor
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.library.feature.recommendations.app.DefaultRecommendationsAppComponent
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent
import com.pritelor.library.feature.recommendations.app.RecommendationsAppLazyInitializer
import com.pritelor.library.feature.recommendations.screen.DefaultRecommendationsScreenComponent
import com.pritelor.library.feature.recommendations.screen.RecommendationsScreenComponent
import com.pritelor.library.feature.recommendations.screen.view.detail.RecommendedSection
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

/**
 * Module declaration for the recommendations module.
 */
class RecommendationsModule(context: Context,
                            private val product: Product): Module {

    private val moduleId = "recommendations"

    /**
     * Read once at construction, so the context is needed only then and is not stored.
     */
    override val version: String = context.getString(R.string.recommendations_version)

    override val name: String get() {
        return moduleId
    }

    /**
     * The app component is bundled with a RecommendationsAppLazyInitializer, unlike the screen
     * component below.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>> get() {
        return arrayOf(
                ComponentBundle(RecommendationsAppComponent::class, DefaultRecommendationsAppComponent(product), RecommendationsAppLazyInitializer())
        )
    }

    /**
     * The key "recommendation" equals HighlightedSessionsExtraDataSource.KIND_RECOMMENDATION. The
     * builder wraps the cursor, view and data object in a RecommendedSection and never returns
     * null, although the type allows it.
     */
    override val detailsSectionBuilders: MutableMap<String, ((cursor: Cursor, detailsView: DetailsView, dataObject: DataObject) -> DetailsSection?)> get() {
        return mutableMapOf(
                "recommendation" to { cursor, detailsView, dataObject ->
                    RecommendedSection(cursor, detailsView, dataObject)
                }
        )
    }

    /**
     * The screen component also receives the product but is bundled without an initializer.
     */
    override val screenComponents: Array<ComponentBundle<out ScreenComponent>> get() {
        return arrayOf(ComponentBundle(RecommendationsScreenComponent::class, DefaultRecommendationsScreenComponent(product)))
    }
}
