package com.pritelor.analytics2.domain

import com.pritelor.analytics2.AnalyticsComponent

/**
 * Track a DETAIL screen.
 */
internal class DefaultAnalyticsDetailScreenUseCase(
    private val analyticsComponent: AnalyticsComponent
) : DefaultAnalyticsScreenUseCase(analyticsComponent, "details")
