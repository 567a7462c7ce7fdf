/*
 * Runs the registration sync first and then, whatever its outcome, the inherited favorite sync
 * with the caller's listener.
 */
package com.pritelor.proxy.registrations

import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.services.FavoriteSyncApi

open class ProxyRegEBFavSyncApi : FavoriteSyncApi() {
    override fun sync(listener: OnFinishListener?) {
        ProxyRegistrationSyncApi().syncRegistration(object: OnFinishListener {
            override fun onFinish(success: Boolean?) {
                super@ProxyRegEBFavSyncApi.sync(listener)
            }
        })
    }

}
