/*
 * Wires the proxy app's invite-session data into the schedule feature when that feature is
 * present. It builds schedule and user database streams observed on the io scheduler, wraps them
 * in DefaultInviteSessionsDataSource and registers that with the schedule app component. If the
 * schedule component's class or instance is missing, it only logs a verbose message.
 */
package com.pritelor.proxy.invitesessions

import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.data.local.ScheduleDatabaseSource
import com.pritelor.proxy.ProxyAppComponent
import com.pritelor.proxy.data.local.UserDatabaseSource
import com.selbero.azimov.util.Log
import io.reactivex.schedulers.Schedulers

class ProxyAppLazyInitializer : LazyInitializer<ProxyAppComponent>() {
    override fun initialize(component: ProxyAppComponent) {
        try {
            // If this lookup throws either caught error, nothing below runs and no data source is
            // registered.
            val scheduleAppComponent = Product.getInstance().getAppComponent(ScheduleAppComponent::class)

            // Pass a source of schedule database to the invite sessions data source
            val scheduleDatabaseSource = ScheduleDatabaseSource().observeOn(Schedulers.io())

            // Pass a source of user database to the invite sessions data source
            val userDatabaseSource = UserDatabaseSource()
                .observeOn(Schedulers.io())
                .map {it.database}
                .replay(1)
                .refCount()

            // Register the invite sessions data source with the schedule module
            scheduleAppComponent.registerInviteSessionsDataSource(DefaultInviteSessionsDataSource(scheduleDatabaseSource, userDatabaseSource))

            Log.verbose("ProxyAppLazyInitializer", "DefaultInviteSessionsDataSource successfully registered with ScheduleAppComponent")

        } catch (error : NoClassDefFoundError) {

            Log.verbose("ProxyAppLazyInitializer", "No ScheduleAppComponent interface in build, InviteSessionsDataSource not registered")

        } catch (error : IllegalArgumentException) {

            // Registration is optional, so both failures are logged at verbose level and
            // initialization continues without rethrowing.
            Log.verbose("ProxyAppLazyInitializer", "No ScheduleAppComponent found in Product, InviteSessionsDataSource not registered")

        }
    }
}
