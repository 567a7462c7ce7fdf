/*
 * Finishes setting up a recommendations component. It starts the component, registers the
 * "eventbase" API in its registry, then tries to give the schedule feature a schedule
 * recommendations use case. That last step is optional: if ScheduleAppComponent is missing from
 * the build or from Product, a log is written and setup goes on. Any other exception from that
 * step propagates.
 */
package com.pritelor.library.feature.recommendations.app

import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.library.feature.recommendations.app.data.remote.EbRecommendationsApi
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.schedule.DefaultScheduleRecommendationsUseCase
import com.selbero.azimov.util.Log

open class RecommendationsAppLazyInitializer : LazyInitializer<RecommendationsAppComponent>() {
    override fun initialize(component: RecommendationsAppComponent) {
        // start runs first, so the user database load and the preference are under way before the
        // use cases below are built.
        component.start()
        //Register the eb api registry
        component.apiRegistry.register(
            "eventbase", EbRecommendationsApi(component.getRecommendationsConfig())
        )

        //Register ourself to the Schedule app if possible
        // Slightly messy approach where we attempt to register with the ScheduleAppComponent
        // if it exists but don't if it doesn't

        try {
            // As the log messages state, NoClassDefFoundError means the schedule interface is
            // missing from the build, and IllegalArgumentException means Product has no such
            // component.
            val scheduleAppComponent =
                Product.getInstance().getAppComponent(ScheduleAppComponent::class)
            scheduleAppComponent.registerRecommendationsUseCase(
                DefaultScheduleRecommendationsUseCase(
                    component.getFilteredRecommendationsUseCase(),
                    component.recommendationsRepository
                )
            )
            Log.verbose(
                "RecommendAppLazyInit",
                "DefaultScheduleRecommendationsUseCase successfully registered with ScheduleAppComponent"
            )
        } catch (e: NoClassDefFoundError) {
            Log.verbose(
                "RecommendAppLazyInit",
                "No ScheduleAppComponent interface in build, ScheduleRecommendationsUseCase not registered"
            )
        } catch (e: IllegalArgumentException) {
            Log.verbose(
                "RecommendAppLazyInit",
                "No ScheduleAppComponent found in Product, ScheduleRecommendationsUseCase not registered"
            )
        }
    }
}
