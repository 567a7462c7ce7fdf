package com.pritelor.screen.tos

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.screen.ScreenComponent

/**
 * Our ToS component
 *
 * @param analyticsComponent A dependency on the analytics component so we can send around ToS analytics
 */
open class TosComponent(private val analyticsComponent: AnalyticsComponent): ScreenComponent {

    override val path: String
        get() = "/terms_of_service"

    override fun onRelease() {
    }

    override val menuItemInflater: StandardMenuItemVH.Companion
        get() = StandardMenuItemVH

    /**
     * A new fragment is created on every access.
     */
    override val fragment: TosFragment
        get() = TosFragment()

    /**
     * Open so subclasses can supply another use case. Each call creates a new one.
     */
    open fun createUseCase(): TosUseCase {
        return TosUseCase(analyticsComponent)
    }

}
