/*
 * Supplies the push message screen's fragment, building a new UrbanAirshipPushMessageFragment on
 * every read.
 */
package com.pritelor.push.urbanairship

import com.pritelor.push.messages.DefaultPushMessageScreenComponent

/**
 * Default implementation
 */
class UrbanAirshipPushMessageScreenComponent : DefaultPushMessageScreenComponent() {

    override val fragment : UrbanAirshipPushMessageFragment
        get() {
            return UrbanAirshipPushMessageFragment()
        }

}
