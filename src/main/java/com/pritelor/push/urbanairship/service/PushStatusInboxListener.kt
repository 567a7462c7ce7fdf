package com.pritelor.push.urbanairship.service

import com.urbanairship.messagecenter.InboxListener
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.otto.PushStatusChanged

/**
 * Posts a PushStatusChanged event when Urban Airship notifies of inbox changes
 */
internal object PushStatusInboxListener : InboxListener {
    /**
     * Posts a fresh event on every callback and keeps no state, so the single instance can be
     * shared.
     */
    override fun onInboxUpdated() {
        BusProvider.post(PushStatusChanged())
    }
}
