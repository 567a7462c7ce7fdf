/*
 * Fetches the auth app component from the product singleton's app components on each call; nothing
 * is cached here.
 */
package com.pritelor.auth.view

import com.pritelor.auth.AuthAppComponent
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent

internal object LoginAuthAppComponentLookup : () -> AuthAppComponent {
    override operator fun invoke(): AuthAppComponent =
        Product.getInstance().getAppComponent(AuthAppComponent::class)
}
