/*
 * Builds a Screen from a ScreenView and sends it to the analytics manager, tagged with this
 * instance's section. trackScreen applies the caller's anonymize function only when the config is
 * anonymous, then passes the result to sendScreen.
 */
package com.pritelor.analytics2.domain

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.data.Screen

/**
 * Sends the screen view event to the analytics system.
 */
internal open class DefaultAnalyticsScreenUseCase(private val analyticsComponent: AnalyticsComponent,
                                                  private val section: String? = null) : AnalyticsScreenUseCase {

    override fun <T : ScreenView> trackScreen(screenView: T, anonymize: (T) -> T) {
        sendScreen(if (analyticsComponent.config.isAnonymous) {
            anonymize.invoke(screenView) 
        } else {
            screenView
        })
    }

    /**
     * A null view sends nothing; section stays null unless a subclass supplies one, as the details
     * subclass does.
     */
    fun sendScreen(view: ScreenView?) {
        view?.also { 
            analyticsComponent.analyticsManager.trackScreen(
                    Screen(
                            it.getName(),
                            it.getTitle(),
                            it.getPath(),
                            it.getAttributes(),
                            section
                    )
            )
        }
    }

}
