/*
 * Publishes the UserData singleton as an RxJava Observable. It emits once on subscribe, after each
 * completed database update and on each attendee logout event from the Otto bus. Each subscriber
 * gets a Listener. Both its registration with the bus and Model and its unregistration on first
 * dispose go through Util.runOnMainThread.
 */
package com.pritelor.reminders.feature.data.local

import com.squareup.otto.Subscribe
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.model.userData.UserData
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Observes changes to the userdatabase and emits when either the contents have changed
 * or when an attendee logout occurs.
 */
class UserDatabaseSource : Observable<UserData>() {

    override fun subscribeActual(observer: Observer<in UserData>) {
        val listener = Listener(observer)
        observer.onSubscribe(listener)
        // This first emission runs on the subscribing thread and does not wait for the listener's
        // registration.
        listener.emitUserData()
    }

    /**
     * The inherited AtomicBoolean value is the disposed flag.
     */
    class Listener(
        private val observer: Observer<in UserData>
    ) : AtomicBoolean(), Disposable, Model.OnDatabaseUpdateCompleteListener {
        fun emitUserData() {
            observer.onNext(UserData.getInstance())
        }

        override fun dispose() {
            // getAndSet makes the unregistration work be handed off only once.
            if (!getAndSet(true)) {
                Util.runOnMainThread {
                    BusProvider.unregister(this)
                    Model.removeDatabaseUpdateListener(this)
                }
            }
        }

        override fun isDisposed(): Boolean = get()

        /**
         * Otto delivers logout events to this method once the listener is registered on the bus.
         */
        @Subscribe
        fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
            emitUserData()
        }

        override fun onDatabaseUpdateComplete() {
            emitUserData()
        }

        init {
            Util.runOnMainThread {
                BusProvider.register(this)
                Model.addDatabaseUpdateListener(this)
            }
        }
    }
}
