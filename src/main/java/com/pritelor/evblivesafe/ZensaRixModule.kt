/*
 * Registers the LiveSafe feature as a module named "zensarix". Its version is read from a string
 * resource when the module is constructed. Its app and screen components are built lazily on first
 * access, and each is paired with its class.
 */
package com.pritelor.evblivesafe

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.evblivesafe.component.ZensaRixAppComponent
import com.pritelor.evblivesafe.component.screen.ZensaRixEmergencyCallHandlerScreenComponent
import com.pritelor.evblivesafe.component.screen.ZensaRixScreenComponent
import com.pritelor.screen.ScreenComponent

class ZensaRixModule(private val context: Context, product: Product) : Module {
    override val name = "zensarix"

    override val version: String = context.getString(R.string.zensarix_version)

    /**
     * The lazy delegate builds the array once, so later reads return the same component instances.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>> by lazy {
        arrayOf(
                ComponentBundle(ZensaRixAppComponent::class, ZensaRixAppComponent(context))
        )
    }

    /**
     * ZensaRixEmergencyCallDeeplinkHandler looks up the second entry by its class through
     * Product.getScreenComponent.
     */
    override val screenComponents: Array<ComponentBundle<out ScreenComponent>> by lazy {
        arrayOf(
                ComponentBundle(ZensaRixScreenComponent::class, ZensaRixScreenComponent()),
                ComponentBundle(ZensaRixEmergencyCallHandlerScreenComponent::class, ZensaRixEmergencyCallHandlerScreenComponent())
        )
    }
}
