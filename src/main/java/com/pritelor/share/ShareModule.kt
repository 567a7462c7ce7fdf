/*
 * Declares the share module, versioned from a string resource, pairing a ShareComponent with the
 * initializer that registers its action.
 */
package com.pritelor.share

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product

/**
 * Implements [Module] for the share feature.
 */
class ShareModule(private val context: Context, private val product: Product) :
    Module {

    override val version = context.getString(R.string.share_version)

    override val name = "share"

    /**
     * As a getter, each access builds a new array, component and initializer.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>>
        get() = arrayOf(ComponentBundle(ShareComponent::class, ShareComponent(context, product), ShareComponentLazyInit(product)))
}
