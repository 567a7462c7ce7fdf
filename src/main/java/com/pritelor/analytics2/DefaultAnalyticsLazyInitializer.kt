package com.pritelor.analytics2

import android.content.Context
import com.pritelor.analytics2.data.firebase.DefaultFirebaseConfig
import com.pritelor.analytics2.data.firebase.FirebaseAnalyticsService
import com.pritelor.analytics2.data.firebase.FirebaseAnalyticsWrapper
import com.pritelor.analytics2.data.segment.SegmentAnalyticsService
import com.pritelor.analytics2.data.segment.SegmentConfig
import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.push.urbanairship.service.AirshipAnalyticsService

/**
 * Registers the analytics services (Firebase, Segment, Urban Airship) with the analytics manager, starts tracking
 * the app's lifecycle and starts the manager when analytics is enabled.
 */
class DefaultAnalyticsLazyInitializer(private val context: Context) : LazyInitializer<AnalyticsComponent>() {

    override fun initialize(component: AnalyticsComponent) {
        val appInfoProvider = Product.getInstance().getAppComponent(AppInfoProvider::class.java)
        val manager = component.analyticsManager

        manager.register(
            FirebaseAnalyticsService(
                { FirebaseAnalyticsWrapper(context) },
                DefaultFirebaseConfig(),
                appInfoProvider,
                component
            )
        )
        manager.register(SegmentAnalyticsService(context, SegmentConfig(context), appInfoProvider, component))
        manager.register(AirshipAnalyticsService())

        component.lifecycleUseCase.startLifecycleTracking()

        // Until the manager starts, events are kept; analytics turned off keeps it stopped.
        if (component.config.isEnabled) {
            manager.start()
        }
    }
}
