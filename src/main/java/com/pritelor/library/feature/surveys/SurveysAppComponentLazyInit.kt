/*
 * Registers a surveys app component with the event bus and the database-update listeners on the
 * main thread, but only if it implements Model.OnDatabaseUpdateCompleteListener; any other
 * component stays unregistered.
 */
package com.pritelor.library.feature.surveys

import com.pritelor.core.LazyInitializer
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.util.Util

open class SurveysAppComponentLazyInit : LazyInitializer<SurveysAppComponent>() {
    override fun initialize(component: SurveysAppComponent) {
        if (component is Model.OnDatabaseUpdateCompleteListener) {
            Util.runOnMainThread {
                BusProvider.register(component)
                Model.addDatabaseUpdateListener(component)
            }
        }
    }
}
