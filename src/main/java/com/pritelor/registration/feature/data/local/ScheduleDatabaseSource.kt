/*
 * Turns the open schedule database into an RxJava stream. Each subscriber gets a Listener that
 * registers for database-update callbacks. It emits the current database once right after
 * subscription and again on every completed update. Disposal unregisters the listener at most
 * once, with the AtomicBoolean state serving as the disposed flag.
 */
package com.pritelor.registration.feature.data.local

import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.product
import com.pritelor.database.DatabaseComponent
import com.selbero.azimov.model.Model
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean
import net.sqlcipher.database.SQLiteDatabase

internal class ScheduleDatabaseSource :
    Observable<SQLiteDatabase>() {

    override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {
        val listener = Listener(observer)
        observer.onSubscribe(listener)

        listener.emitOpenDatabase()
    }

    private class Listener(
            private val observer: Observer<in SQLiteDatabase>
    ) : AtomicBoolean(), Disposable, Model.OnDatabaseUpdateCompleteListener {

        init {
            Model.addDatabaseUpdateListener(this)
        }

        fun emitOpenDatabase() {
            val database = product().getAppComponent(DatabaseComponent::class)
                    .createScheduleDatabaseAccessUseCase()
                    .getCurrentDatabase()?.lock

            (database as? SQLiteDatabase)?.let {
                // The database is skipped, not emitted, when the lock value is not an
                // SQLiteDatabase, when it is closed, or after dispose.
                if (it.isOpen && !isDisposed) {
                    observer.onNext(it)
                }
            }
        }

        override fun dispose() {
            // getAndSet lets only the first dispose call unregister; later calls do nothing.
            if (!getAndSet(true)) {
                Model.removeDatabaseUpdateListener(this)
            }
        }

        override fun isDisposed(): Boolean {
            return get()
        }

        override fun onDatabaseUpdateComplete() {
            emitOpenDatabase()
        }

    }

}
