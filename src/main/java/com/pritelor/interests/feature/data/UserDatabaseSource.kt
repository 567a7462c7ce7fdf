/*
 * Streams the UserData singleton to subscribers, once at subscription and again whenever the
 * attendee logs out or a database update completes. Each subscriber's Listener hands its event-bus
 * and Model registration to the main thread, and the matching unregistration is posted there too.
 * An AtomicBoolean marks disposal.
 */
package com.pritelor.interests.feature.data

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

class UserDatabaseSource : Observable<UserData>() {

    override fun subscribeActual(observer: Observer<in UserData>) {
        val listener = Listener(observer)
        observer.onSubscribe(listener)
        // Emits at once, while registration for later events is handed to the main thread.
        listener.emitUserData()
    }

    class Listener(private val observer: Observer<in UserData>) :
        AtomicBoolean(), Disposable, Model.OnDatabaseUpdateCompleteListener {
        init {
            Util.runOnMainThread(Runnable {
                BusProvider.register(this)
                Model.addDatabaseUpdateListener(this)
            })
        }

        fun emitUserData() {
            observer.onNext(UserData.getInstance())
        }

        override fun dispose() {
            // Only the first dispose call posts the unregistration; later calls do nothing.
            if (!getAndSet(true)) {
                Util.runOnMainThread(Runnable {
                    BusProvider.unregister(this)
                    Model.removeDatabaseUpdateListener(this)
                })
            }
        }

        override fun isDisposed(): Boolean {
            return get()
        }

        /**
         * Once the listener is registered on the bus, it is called for each posted logout event
         * and re-sends the user data.
         */
        @Subscribe
        fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
            emitUserData()
        }


        override fun onDatabaseUpdateComplete() {
            emitUserData()
        }
    }
}
