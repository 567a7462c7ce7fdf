/*
 * Forwards the user to the analytics manager's identify call, substituting null for the user
 * whenever the config is anonymous.
 */
package com.pritelor.analytics2.domain

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.user.User

/**
 * Default implementation 
 */
internal class DefaultAnalyticsIdentifyUseCase(
        private val analyticsComponent: AnalyticsComponent
) : AnalyticsIdentifyUseCase {

    override fun identify(user: User?) {
        analyticsComponent.analyticsManager.identifyUser(if (analyticsComponent.config.isAnonymous) null else user)
    }

}
