/*
 * Builds the beacon object graph on demand. Each public property is an open getter over a private
 * lazy, and the lazies read each other through those getters. The controller takes the push tag
 * service and the analytics tracking use case from other app components of the product, and the
 * delegate manager wraps the controller.
 */
package com.pritelor.beacon

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product
import com.pritelor.push.PushAppComponent
import com.selbero.azimov.model.PrefsGlobal

open class BeaconComponent(private val product: Product) : AppComponent {

    open val beaconDAOFactory: BeaconDAOFactory
        get() = _beaconDAOFactory

    open val beaconDelegateManager: BeaconDelegateManager
        get() = _beaconManager

    open val beaconHelper: BeaconHelper
        get() = _beaconHelper

    open val beaconMessageParser: BeaconMessageParser
        get() = _beaconMessageParser

    open val beaconController: BeaconController
        get() = _beaconController

    /**
     * Creating this also creates the DAO factory, helper and parser if they do not exist yet.
     * Because it reads the open getters, a subclass override of any of them is what gets injected
     * here.
     */
    private val _beaconController by lazy {
        DefaultBeaconController(
            beaconDAOFactory,
            beaconHelper,
            beaconMessageParser,
            product.getAppComponent(PushAppComponent::class.java).tagService,
            product.getAppComponent(AnalyticsComponent::class.java).analyticsTrackUseCase
        )
    }

    private val _beaconDAOFactory by lazy {
        BeaconDAOFactory()
    }

    private val _beaconHelper by lazy {
        BeaconHelper(PrefsGlobal.getInstance())
    }

    private val _beaconManager by lazy {
        DefaultBeaconDelegateManager(beaconController)
    }

    private val _beaconMessageParser by lazy {
        BeaconMessageParser(beaconHelper)
    }

    override fun onRelease() {
    }
}
