/*
 * Performs one-time setup of the schedule app component. It registers a session-status data
 * extension built from the component's config and four action providers in the product's
 * ActionComponent. It then calls the component's own initialize, and finally runs the block given
 * to the constructor. The block runs last, so it sees a component whose extensions and actions are
 * already registered and whose initialize has already run.
 */
package com.pritelor.library.feature.schedule

import android.content.Context
import com.pritelor.actions.ActionComponent
import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.pritelor.library.feature.schedule.actions.DocumentActionProvider
import com.pritelor.library.feature.schedule.actions.TicketActionProvider
import com.pritelor.library.feature.schedule.actions.UrlActionProvider
import com.pritelor.library.feature.schedule.actions.WatchLiveActionProvider
import com.pritelor.library.feature.schedule.domain.SessionStatusDataExtensionUseCase

/**
 * The block defaults to doing nothing; ScheduleModule constructs this class without supplying one.
 */
open class ScheduleAppComponentLazyInit(
    private val context: Context,
    private val product: Product,
    private val block: ScheduleAppComponent.() -> Unit = {}
) : LazyInitializer<ScheduleAppComponent>() {

    /**
     * Do your one time configuration here.
     */
    override fun initialize(component: ScheduleAppComponent) {
        component.dataExtensionsRegistry.register(SessionStatusDataExtensionUseCase(component.config))

        // The product must already hold an ActionComponent at this point. All four providers share
        // this component's repository and semantics, plus the same context and product.
        val actionComponent = product.getAppComponent(ActionComponent::class.java)
        actionComponent.actionRegistry.register(
            WatchLiveActionProvider(component.repository, context, product, component.semantics)
        )
        actionComponent.actionRegistry.register(
            UrlActionProvider(component.repository, context, product, component.semantics)
        )
        actionComponent.actionRegistry.register(
            TicketActionProvider(component.repository, context, product, component.semantics)
        )
        actionComponent.actionRegistry.register(
            DocumentActionProvider(component.repository, context, product, component.semantics)
        )

        // This runs after the registrations above and before the user block.
        component.initialize()

        /**
         * User supplied block.
         */
        block(component)
    }
}
