/*
 * After each completed database update, starts or stops the delegate manager to match its
 * listening state. While listening, it also initializes the helper with the current app code.
 */
package com.pritelor.beacon

import com.pritelor.core.model.AppInfoProvider
import com.selbero.azimov.model.Model

open class BeaconDataUpdateUseCase(
    private val beaconComponent: BeaconComponent,
    private val appInfoProvider: AppInfoProvider
) : Model.OnDatabaseUpdateCompleteListener {

    override fun onDatabaseUpdateComplete() {
        val beaconDelegateManager = beaconComponent.beaconDelegateManager
        if (!beaconDelegateManager.isListening()) {
            beaconDelegateManager.stop()
        } else {
            beaconDelegateManager.start()
            // createInfo is called on every update, so the app code is read fresh each time.
            beaconComponent.beaconHelper.initialize(appInfoProvider.createInfo().appCode)
        }
    }
}
