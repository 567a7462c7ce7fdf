/*
 * Wires the recommendations screen for a product. Each config getter, the fragment and the header
 * factory build a new instance on every access. The header factory is built from the open
 * headerConfig, so a subclass that overrides headerConfig changes the headers. The app component
 * is resolved once, lazily. It comes from the product, or it is created and initialized in the
 * background.
 */
package com.pritelor.library.feature.recommendations.screen

import androidx.fragment.app.Fragment
import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.library.feature.recommendations.app.DefaultRecommendationsAppComponent
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent
import com.pritelor.library.feature.recommendations.app.RecommendationsAppLazyInitializer
import com.pritelor.library.feature.recommendations.screen.view.MatchesFragment
import com.pritelor.library.feature.recommendations.screen.view.MatchesFragmentControllerImpl
import com.pritelor.library.feature.recommendations.screen.view.MatchesHeaderFactory
import com.selbero.azimov.interfaces.AzimovFragment
import com.selbero.azimov.services.ThreadManager

open class DefaultRecommendationsScreenComponent(private val product: Product) : RecommendationsScreenComponent {

    override val detailsDisplayConfig: RecommendedDetailsDisplayConfig
        get() = DefaultRecommendedDetailsDisplayConfig()

    override val semantics: RecommendationsSemantics
        get() = DefaultRecommendationSemantics()

    /**
     * Passes this component to the controller, so the controller reads its configs through the
     * getters here.
     */
    override fun createController(fragment: AzimovFragment): MatchesFragmentControllerImpl {
        return MatchesFragmentControllerImpl(this, fragment)
    }

    /**
     * Reads headerConfig on each call, so subclass overrides take effect.
     */
    override val headerFactory: MatchesHeaderFactory
        get() = MatchesHeaderFactory(headerConfig)

    override val cellViewConfig: RecommendationCellViewConfig
        get() = DefaultRecommendationCellViewConfig()

    open val headerConfig: RecommendationsHeaderConfig
        get() = DefaultRecommendationsHeaderConfig()

    override val menuItemInflater: MenuItemInflater
        get() = StandardMenuItemVH

    override val path: String
        get() = "/recommendations"

    /**
     * Does nothing on release.
     */
    override fun onRelease() {}

    override val fragment: Fragment
        get() = MatchesFragment()

    /**
     * Resolved on first access and kept afterwards. When the product throws
     * IllegalArgumentException, a new component is started, given to an initializer and returned
     * at once. The background initialization may still be running when callers first use it.
     */
    override val appComponent: RecommendationsAppComponent by lazy {
        try {
            product.getAppComponent(RecommendationsAppComponent::class.java)
        } catch (e: IllegalArgumentException) {
            // No app component registered on the product: create one and initialize it in the background
            val component = DefaultRecommendationsAppComponent(product)
            component.start()
            val initializer: LazyInitializer<RecommendationsAppComponent> = RecommendationsAppLazyInitializer()
            initializer.setComponent(component)
            ThreadManager.getInstance().runInBackground(initializer)
            component
        }
    }
}
