/*
 * Fetches the analytics component from the product singleton's app components on each call;
 * nothing is cached here.
 */
package com.pritelor.auth.view

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent

internal object LoginAnalyticsComponentLookup : () -> AnalyticsComponent {
    override operator fun invoke(): AnalyticsComponent =
        Product.getInstance().getAppComponent(AnalyticsComponent::class)
}
