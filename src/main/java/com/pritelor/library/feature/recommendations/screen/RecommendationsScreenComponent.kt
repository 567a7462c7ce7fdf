/*
 * Declares what the recommendations screen needs from its component: the app component, texts,
 * header factory, details and cell configs, and a controller factory.
 */
package com.pritelor.library.feature.recommendations.screen

import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent
import com.pritelor.library.feature.recommendations.screen.view.MatchesFragmentController
import com.pritelor.library.feature.recommendations.screen.view.MatchesHeaderFactory
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.interfaces.AzimovFragment

interface RecommendationsScreenComponent : ScreenComponent {

    val appComponent: RecommendationsAppComponent

    val semantics: RecommendationsSemantics

    val headerFactory: MatchesHeaderFactory

    val detailsDisplayConfig: RecommendedDetailsDisplayConfig

    val cellViewConfig: RecommendationCellViewConfig

    /**
     * Called with the hosting fragment; implementations may return a narrower controller type.
     */
    fun createController(fragment: AzimovFragment): MatchesFragmentController
}
