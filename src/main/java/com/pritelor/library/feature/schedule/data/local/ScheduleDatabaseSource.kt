/*
 * Provides an Rx Observable that hands each subscriber the currently open SQLCipher database.
 * Every subscription builds a Listener that hooks into the Otto bus, Model database-update
 * callbacks and shared preference changes. Whenever one of these fires, it looks the current
 * database up again and emits it. The Listener is also the Disposable, and its AtomicBoolean value
 * records disposal. No code here ever signals completion or error, so the stream ends only through
 * dispose.
 */
package com.pritelor.library.feature.schedule.data.local

import android.content.SharedPreferences
import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.product
import com.pritelor.database.DatabaseComponent
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.Prefs
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean
import net.sqlcipher.database.SQLiteDatabase

/**
 * An observable data source which will provide a readable SQLiteDatabase instance to calling code.
 * Once subscribed, it will emit the current SQLiteDatabase instance if it is open, and emit again when the
 * database is updated, the app finishes running restrictions or a user logs in/out
 */

public class ScheduleDatabaseSource : Observable<SQLiteDatabase>() {

    override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {
        // Building the Listener queues the hook registrations before anything is emitted.
        val listener = Listener(observer)
        // Under the Observable contract, onSubscribe must come before onNext, so the Listener is
        // handed over first and then emits the current state.
        observer.onSubscribe(listener)
        listener.emitCurrentDatabase()
    }

    public class Listener(private val observer: Observer<in SQLiteDatabase>) : AtomicBoolean(),
        Disposable,
        Model.OnDatabaseUpdateCompleteListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

        init {
            // Registration goes through the main thread, matching the unregistration in dispose.
            Util.runOnMainThread {
                BusProvider.register(this)
                Model.addDatabaseUpdateListener(this)
                Prefs.getDefault().getSharedPrefs2().registerOnSharedPreferenceChangeListener(this)
            }
        }

        public fun emitCurrentDatabase() {
            // Looked up afresh on every trigger, so each emission is whatever database is current
            // at that moment; a lock that isn't an SQLiteDatabase becomes null.
            val database =
                product().getAppComponent(
                    DatabaseComponent::class
                ).createScheduleDatabaseAccessUseCase().getCurrentDatabase()?.lock as? SQLiteDatabase
            // A disposed, missing or closed database is skipped silently, so the subscriber waits
            // for the next trigger.
            if (!isDisposed && database != null && database.isOpen) {
                observer.onNext(database)
            }
        }

        override fun dispose() {
            // getAndSet makes dispose run once: the first call flips false to true and
            // unregisters, and later calls see true and do nothing.
            if (!getAndSet(true)) {
                Util.runOnMainThread {
                    BusProvider.unregister(this)
                    Model.removeDatabaseUpdateListener(this)
                    Prefs.getDefault().getSharedPrefs2().unregisterOnSharedPreferenceChangeListener(this)
                }
            }
        }

        override fun isDisposed(): Boolean {
            return get()
        }

        @Subscribe
        public fun onAttendeeLogin(onAttendeeLogin: AttendeeApi.OnAttendeeLogin) {
            emitCurrentDatabase()
        }

        @Subscribe
        public fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {

            // Emits right away, whatever the state of the restrictions flag; once it turns true,
            // onSharedPreferenceChanged below emits again.
            emitCurrentDatabase()
        }

        override fun onSharedPreferenceChanged(
            sharedPreferences: SharedPreferences,
            key: String?
        ) {
            // Only this key turning true triggers an emission; other keys, a null key or the flag
            // becoming false are ignored.
            if (key == "pref_has_run_restrictions_full"
                && sharedPreferences.getBoolean(
                    "pref_has_run_restrictions_full", false
                )
            ) {
                emitCurrentDatabase()
            }
        }

        /**
         * Runs after Model completes a database update, so subscribers receive the refreshed
         * database.
         */
        override fun onDatabaseUpdateComplete() {
            emitCurrentDatabase()
        }
    }
}
