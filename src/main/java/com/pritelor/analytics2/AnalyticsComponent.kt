package com.pritelor.analytics2

import com.pritelor.analytics2.data.AnalyticsConfig
import com.pritelor.analytics2.data.AnalyticsManager
import com.pritelor.analytics2.domain.AnalyticsGroupUseCase
import com.pritelor.analytics2.domain.AnalyticsIdentifyUseCase
import com.pritelor.analytics2.domain.AnalyticsLifecycleUseCase
import com.pritelor.analytics2.domain.AnalyticsScreenUseCase
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.analytics2.domain.AnalyticsUseCase
import com.pritelor.core.AppComponent

/**
 * Analytics: events, screen views, the user's identity and roles flow through these use cases to
 * the [AnalyticsManager], which hands them to the registered analytics services.
 */
interface AnalyticsComponent : AppComponent {

    val analyticsManager: AnalyticsManager

    val lifecycleUseCase: AnalyticsLifecycleUseCase

    /**
     * Whether analytics is enabled and anonymous; read anew on each call.
     */
    val config: AnalyticsConfig

    /**
     * Identifies the user (the attendee logged in, or none).
     */
    val identifyUseCase: AnalyticsIdentifyUseCase

    /**
     * Sends the user's roles as groups.
     */
    val groupUseCase: AnalyticsGroupUseCase

    val screenUseCase: AnalyticsScreenUseCase

    /**
     * Screen views of detail screens.
     */
    val detailScreenUseCase: AnalyticsScreenUseCase

    val analyticsTrackUseCase: AnalyticsTrackUseCase

    /**
     * Starts, stops and anonymizes analytics.
     */
    val analyticsUseCase: AnalyticsUseCase
}
