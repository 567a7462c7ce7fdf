/*
 * Streams the UserData singleton through RxJava. Each subscriber gets a Listener that emits the
 * instance right after subscription. It emits again whenever an attendee logout event arrives on
 * the Otto bus or a database update completes. Registering with and unregistering from the bus and
 * Model both go through the main thread, and the AtomicBoolean state marks disposal.
 */
package com.pritelor.registration.feature.data.local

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

internal class UserDatabaseSource : Observable<UserData>() {

    override fun subscribeActual(observer: Observer<in UserData>) {
        val listener = Listener(observer)
        observer.onSubscribe(listener)

        listener.emitUserData()
    }

    class Listener(
        private val observer: Observer<in UserData>
    ) : AtomicBoolean(), Disposable, Model.OnDatabaseUpdateCompleteListener {

        init {
            Util.runOnMainThread {
                BusProvider.register(this)
                Model.addDatabaseUpdateListener(this)
            }
        }

        fun emitUserData() {
            UserData.getInstance().let { observer.onNext(it) }
        }

        override fun dispose() {
            // Only the first dispose call posts the unregistration to the main thread; later calls
            // do nothing.
            if (!getAndSet(true)) {
                Util.runOnMainThread {
                    BusProvider.unregister(this)
                    Model.removeDatabaseUpdateListener(this)
                }
            }
        }

        override fun isDisposed(): Boolean {
            return get()
        }

        /**
         * Otto delivers AttendeeApi.OnAttendeeLogout events here once the listener has been
         * registered on the bus.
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
