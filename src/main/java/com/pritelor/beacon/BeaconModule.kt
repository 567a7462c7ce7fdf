package com.pritelor.beacon

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.selbero.azimov.R

/**
 * Registers the beacon component; its lazy initializer starts or stops beacon listening after each
 * database update.
 */
class BeaconModule(
    context: Context,
    private val product: Product
) : Module {

    override val name: String = "beacon"

    override val version: String = context.getString(R.string.beacon_version)

    override val appComponents: Array<ComponentBundle<out AppComponent>> by lazy {
        arrayOf(
            ComponentBundle(
                BeaconComponent::class,
                BeaconComponent(product),
                BeaconComponentLazyInit(product)
            )
        )
    }
}
