package com.pritelor.analytics2.domain

/**
 * Sends the Screen event.
 */
interface AnalyticsScreenUseCase {
    /**
     * anonymize returns the view that may be sent when analytics is anonymous.
     */
    fun <T : ScreenView> trackScreen(screenView: T, anonymize: (T) -> T)
}
