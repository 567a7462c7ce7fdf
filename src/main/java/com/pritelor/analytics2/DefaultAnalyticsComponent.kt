/*
 * Wires the analytics objects together and passes itself to each one so that each can reach the
 * others and the shared settings. The manager and the lifecycle use case are built once, on first
 * access. Config and the other use cases are built again on every read. ActivityMetrics is built
 * at construction, so it records lifecycle events before anything asks for the lifecycle use case.
 */
package com.pritelor.analytics2

import com.pritelor.analytics2.domain.AnalyticsGroupUseCase
import com.pritelor.analytics2.domain.AnalyticsIdentifyUseCase
import com.pritelor.analytics2.domain.AnalyticsScreenUseCase
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.analytics2.domain.AnalyticsUseCase
import android.content.Context
import com.pritelor.analytics2.data.AnalyticsConfig
import com.pritelor.analytics2.data.AnalyticsManager
import com.pritelor.analytics2.domain.AnalyticsLifecycleUseCase
import com.pritelor.analytics2.domain.DefaultAnalyticsDetailScreenUseCase
import com.pritelor.analytics2.domain.DefaultAnalyticsGroupUseCase
import com.pritelor.analytics2.domain.DefaultAnalyticsIdentifyUseCase
import com.pritelor.analytics2.domain.DefaultAnalyticsScreenUseCase
import com.pritelor.analytics2.domain.DefaultAnalyticsTrackUseCase
import com.pritelor.analytics2.domain.DefaultAnalyticsUseCase
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import com.selbero.azimov.Controller

class DefaultAnalyticsComponent(private val context: Context,
                                private val product: Product,
                                private val preferenceHelper: PreferenceHelper) : AnalyticsComponent {

    /**
     * Built eagerly, so it registers for lifecycle callbacks and starts emitting as soon as this
     * component is constructed.
     */
    private val activityMetrics = ActivityMetrics(Controller.getInstance())
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads build a single manager.
     */
    private val analyticsManagerLazy = lazy { AnalyticsManager(this) }
    private val lifecycleUseCaseLazy = lazy { AnalyticsLifecycleUseCase(this, activityMetrics) }

    override val analyticsManager: AnalyticsManager
        get() = analyticsManagerLazy.value

    override val lifecycleUseCase: AnalyticsLifecycleUseCase
        get() = lifecycleUseCaseLazy.value

    /**
     * A new AnalyticsConfig is built from the preferences on each read.
     */
    override val config: AnalyticsConfig get() =
            AnalyticsConfig(context, preferenceHelper.globalPreference, preferenceHelper.syncPreference)

    /**
     * This getter and those below return a new instance per access, so callers that need one
     * instance must keep their own reference.
     */
    override val identifyUseCase: AnalyticsIdentifyUseCase get() = DefaultAnalyticsIdentifyUseCase(this)

    /**
     * The lookup throws if the product returns no AppInfoProvider or one of another type.
     */
    override val groupUseCase: AnalyticsGroupUseCase get() = DefaultAnalyticsGroupUseCase(this, product.getAppComponent(AppInfoProvider::class.java))

    override val screenUseCase: AnalyticsScreenUseCase get() = DefaultAnalyticsScreenUseCase(this)

    override val analyticsTrackUseCase: AnalyticsTrackUseCase get() = DefaultAnalyticsTrackUseCase(this)

    override val analyticsUseCase: AnalyticsUseCase get() = DefaultAnalyticsUseCase(this)

    override val detailScreenUseCase: AnalyticsScreenUseCase get() = DefaultAnalyticsDetailScreenUseCase(this)

    override fun onRelease() {
    }
}
