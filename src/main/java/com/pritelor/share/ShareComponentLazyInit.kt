/*
 * Registers the share component's action provider with the product's action registry when the
 * component is lazily initialized.
 */
package com.pritelor.share

import com.pritelor.actions.ActionComponent
import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.selbero.azimov.util.Log

/**
 * [LazyInitializer] that binds the share component to the product via action provider.
 */
class ShareComponentLazyInit(private val product: Product) : LazyInitializer<ShareComponent>() {

    override fun initialize(component: ShareComponent) {
        // Any Throwable from looking up the action component or registering is caught and only
        // logged, so initialization continues without the share action.
        try {
            product.getAppComponent<ActionComponent>(ActionComponent::class)
                .actionRegistry
                .register(component.createShareActionProvider())
        } catch (ex: Throwable) {
            Log.info("ShareComponentLazyInit", "Unable to register Share action")
        }
    }
}
