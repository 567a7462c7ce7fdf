/*
 * Turns user data changes into an RxJava stream. Each subscriber gets its own Listener, which
 * emits the current UserData at once and again on every database update and attendee logout. The
 * Listener registers with the event bus and the model through the main thread, and disposing it
 * unregisters it the same way.
 */
package com.pritelor.proxy.data.local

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
 * Emits the user data whenever the database is updated or the attendee logs out
 */
class UserDatabaseSource : Observable<UserData>() {

    override fun subscribeActual(observer: Observer<in UserData>) {
        val listener = Listener(observer)
        // onSubscribe is called before the first emission, as the Rx observer contract requires.
        observer.onSubscribe(listener)

        // emit the latest user data
        listener.emitUserData()
    }

    class Listener(
        private val observer: Observer<in UserData>
    ) : AtomicBoolean(), Disposable, Model.OnDatabaseUpdateCompleteListener {

        /**
         * Registration goes through Util.runOnMainThread, matching the unregistration in dispose.
         */
        init {
            Util.runOnMainThread(
                Runnable {
                    BusProvider.register(this)
                    Model.addDatabaseUpdateListener(this)
                }
            )
        }

        /**
         * Emits the current user data object
         */
        fun emitUserData() {
            val value = UserData.getInstance()
            observer.onNext(value)
        }

        override fun dispose() {
            // getAndSet lets only the first dispose call unregister; later calls see true and do
            // nothing.
            if (!getAndSet(true)) {
                Util.runOnMainThread(
                    Runnable {
                        BusProvider.unregister(this)
                        Model.removeDatabaseUpdateListener(this)
                    }
                )
            }
        }

        /**
         * The inherited AtomicBoolean value serves as the disposed flag.
         */
        override fun isDisposed(): Boolean {
            return get()
        }

        @Subscribe
        fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
            emitUserData()
        }

        override fun onDatabaseUpdateComplete() {
            emitUserData()
        }
    }
}
