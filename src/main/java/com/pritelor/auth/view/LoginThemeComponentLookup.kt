/*
 * Fetches the theming component from the product singleton's app components on each call; nothing
 * is cached here.
 */
package com.pritelor.auth.view

import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.ui.theming.ThemingComponent

internal object LoginThemeComponentLookup : () -> ThemingComponent {
    override operator fun invoke(): ThemingComponent =
        Product.getInstance().getAppComponent(ThemingComponent::class)
}
