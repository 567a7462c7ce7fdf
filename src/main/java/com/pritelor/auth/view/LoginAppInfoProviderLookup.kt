/*
 * Fetches the app info provider from the product singleton's app components on each call; nothing
 * is cached here.
 */
package com.pritelor.auth.view

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent

internal object LoginAppInfoProviderLookup : () -> AppInfoProvider {
    override operator fun invoke(): AppInfoProvider =
        Product.getInstance().getAppComponent(AppInfoProvider::class)
}
