package com.pritelor.push.urbanairship

import com.pritelor.core.TermsOfUseAcceptedLazyInitializer
import com.pritelor.push.PushAppComponent

/**
 * Starts Airship tag manager and push service after TOS is accepted
 */
class AirshipLazyInitializer : TermsOfUseAcceptedLazyInitializer<PushAppComponent>() {

    /**
     * Only the service always starts; a null tag manager is skipped, and tags start after the
     * service.
     */
    override fun initialize(component: PushAppComponent) {
        component.service.start()
        component.tagManager?.start()
    }

}
