/*
 * Sets up a BeaconComponent once it exists. The caller's init block configures its delegate
 * manager first. An update use case then syncs the beacon state at once and is registered to run
 * again after every database update.
 */
package com.pritelor.beacon

import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.selbero.azimov.model.Model

open class BeaconComponentLazyInit(
    private val product: Product,
    private val init: BeaconDelegateManager.() -> Unit = {}
) : LazyInitializer<BeaconComponent>() {

    open fun runInit(beaconDelegateManager: BeaconDelegateManager) {
        init.invoke(beaconDelegateManager)
    }

    // Assigned only inside initialize, so reading it earlier throws.
    lateinit var updateUseCase: BeaconDataUpdateUseCase

    override fun initialize(component: BeaconComponent) {
        runInit(component.beaconDelegateManager)
        updateUseCase = BeaconDataUpdateUseCase(component, product.getAppComponent(AppInfoProvider::class.java))
        updateUseCase.onDatabaseUpdateComplete()
        Model.addDatabaseUpdateListener(updateUseCase)
    }
}
