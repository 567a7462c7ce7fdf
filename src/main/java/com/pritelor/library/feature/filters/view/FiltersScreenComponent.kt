/*
 * Serves the filters screen at /filters, supplying its fragment, theme, menu item and view model
 * factory. These are built on a filters component that is fetched lazily from the product.
 */
package com.pritelor.library.feature.filters.view

import android.app.Activity
import android.content.Context
import android.view.Menu
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.view.menu.FilterActionBarMenuItem
import com.pritelor.library.feature.filters.view.theme.DefaultFilterTheme
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.screen.ScreenComponent

open class FiltersScreenComponent(protected open val product: Product) : ScreenComponent {

    override val path = "/filters"

    /**
     * This is a getter, so each access creates a new fragment.
     */
    override val fragment: FilterFragment
        get() = FilterFragment()

    /**
     * The component is fetched on first use and then shared by the view model factory and each
     * menu item.
     */
    protected open val appComponent: FiltersAppComponent by lazy {
        product.getAppComponent(FiltersAppComponent::class.java)
    }

    val viewModelFactory by lazy {
        MviFilterViewModelFactory(appComponent, FilterViewModelTransformer())
    }

    override val menuItemInflater: StandardMenuItemVH.Companion
        get() = StandardMenuItemVH

    /**
     * Override this to restyle every filter widget.
     */
    open fun createTheme(context: Context): FilterTheme = DefaultFilterTheme(context)

    open fun createMenuItem(menu: Menu, activity: Activity): FilterActionBarMenuItem {
        // The menu item gets the registry and this component, so it can reach the same view model
        // factory and theme.
        return FilterActionBarMenuItem(menu, appComponent.filterRegistry, this, activity)
    }

    override fun onRelease() {
        /**
         * Noop
         */
    }
}
