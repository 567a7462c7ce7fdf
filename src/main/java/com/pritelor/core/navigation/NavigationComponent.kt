/*
 * Builds a NavigationUseCase on an IO thread from the current schedule database, the user
 * database, the attendee API and the beacon delegate manager, then publishes it through a
 * BehaviorSubject. The first read of useCaseObservable starts the first build through a lazy.
 * Attendee login, attendee logout and completed database updates each start a rebuild and cancel
 * any build still running. The subject replays its latest value, so late subscribers get the most
 * recent use case at once.
 */
package com.pritelor.core.navigation

import android.content.Context
import com.pritelor.beacon.BeaconComponent
import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.data.DefaultNavigationStore
import com.pritelor.core.navigation.domain.NavigationUseCase
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.MenuItemViewFactory
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolderFactory
import com.pritelor.core.user.DefaultRoleStore
import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.product
import com.pritelor.database.DatabaseComponent
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.model.userData.UserData
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Log
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import net.sqlcipher.database.SQLiteDatabase

open class NavigationComponent : AppComponent, Model.OnDatabaseUpdateCompleteListener {

    private val disposables = CompositeDisposable()

    open val menuItemViewFactory by lazy { MenuItemViewFactory() }

    open val menuItemViewHolderFactory by lazy { MenuItemViewHolderFactory() }

    /**
     * Holds the latest use case and never completes; a failed build emits nothing, so the previous
     * value stays.
     */
    private val useCaseSubject = BehaviorSubject.create<NavigationUseCase>()
    private val useCaseLazy = lazy {
        rebuildUseCase()
        useCaseSubject
    }

    private fun rebuildUseCase() {
        // Disposing the previous subscription stops an older build from emitting after a newer one
        // has started.
        disposables.clear()

        val scheduler = Schedulers.io()
        val observable = Single.create<NavigationUseCase> {
            val database = product().getAppComponent(DatabaseComponent::class)
                    .createScheduleDatabaseAccessUseCase()
                    .getCurrentDatabase()

            // A missing database, or a lock that is not an SQLiteDatabase, passes null to
            // DefaultNavigationStore.
            val sqlLiteDatabase = database?.lock as? SQLiteDatabase
            val userDatabase = UserData.getInstance().database

            val beaconDelegateManager = Product.getInstance().getAppComponent(BeaconComponent::class.java).beaconDelegateManager
            val navigationStore = DefaultNavigationStore(sqlLiteDatabase)
            val roleStore = DefaultRoleStore(userDatabase)
            val attendeeApi = AttendeeApi.getInstance()

            it.onSuccess(NavigationUseCase(navigationStore, roleStore, attendeeApi, beaconDelegateManager))
        }
                .subscribeOn(scheduler)
                .subscribe({
                    useCaseSubject.onNext(it)
                }, {
                    // Errors are only logged and never reach the subject, so subscribers keep the
                    // last use case.
                    Log.verbose("NavigationComponent", it.message)
                })

        disposables.add(observable)
    }

    /**
     * The first read runs the lazy, which starts a build; the returned subject may have no value
     * yet.
     */
    open val useCaseObservable: Observable<NavigationUseCase> by useCaseLazy

    open fun createDrawerMenuTheme(context: Context) = DrawerMenuTheme(context)

    @Subscribe
    fun onAttendeeLogin(onAttendeeLogin: AttendeeApi.OnAttendeeLogin) {
        rebuildUseCase()
    }

    @Subscribe
    fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
        rebuildUseCase()
    }

    /**
     * Rebuilds on login, logout or database updates happen only after this registration has run.
     */
    override fun onRelease() {
        BusProvider.register(this)
        Model.addDatabaseUpdateListener(this)
    }

    override fun onDatabaseUpdateComplete() {
        rebuildUseCase()
    }
}
