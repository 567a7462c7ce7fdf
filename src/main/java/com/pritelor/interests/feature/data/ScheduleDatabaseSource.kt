/*
 * Exposes the current encrypted schedule database as an observable stream: each subscriber gets
 * the open database at once and again after every completed database update. A per-subscriber
 * Listener registers with Model when it is built and unregisters on dispose, and its AtomicBoolean
 * base holds the disposed flag.
 */
package com.pritelor.interests.feature.data

import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.product
import com.pritelor.database.DatabaseComponent
import com.selbero.azimov.model.Model
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean
import net.sqlcipher.database.SQLiteDatabase

class ScheduleDatabaseSource : Observable<SQLiteDatabase>() {

    override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {
        val listener = Listener(observer)
        observer.onSubscribe(listener)
        // The first emission happens synchronously during subscribe, before any update callback.
        listener.emitDatabase()
    }

    private class Listener(private val observer: Observer<in SQLiteDatabase>) :
        AtomicBoolean(), Disposable, Model.OnDatabaseUpdateCompleteListener {
        init {
            Model.addDatabaseUpdateListener(this)
        }

        /**
         * Emits nothing when there is no current database, when its lock is not an SQLiteDatabase,
         * when it is closed, or when the subscriber has disposed.
         */
        fun emitDatabase() {
            product().getAppComponent(DatabaseComponent::class)
                .createScheduleDatabaseAccessUseCase()
                .getCurrentDatabase()?.lock?.let { it as? SQLiteDatabase }
                ?.takeIf { it.isOpen && !isDisposed }
                ?.let { observer.onNext(it) }
        }

        override fun dispose() {
            // getAndSet lets only the first dispose call remove the listener, so repeated dispose
            // calls are harmless.
            if (!getAndSet(true)) {
                Model.removeDatabaseUpdateListener(this)
            }
        }

        override fun isDisposed(): Boolean {
            return get()
        }

        override fun onDatabaseUpdateComplete() {
            emitDatabase()
        }
    }
}
