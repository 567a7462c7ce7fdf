/*
 * Publishes the open schedule database as an RxJava Observable. It emits once on subscribe and
 * again each time a database update completes. Each subscriber gets its own Listener. The Listener
 * registers with Model when it is built and unregisters on its first dispose.
 */
package com.pritelor.reminders.feature.data.local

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
        // The subscriber receives its Disposable before the first emission, as RxJava requires.
        observer.onSubscribe(listener)
        listener.emitDatabase()
    }

    /**
     * The inherited AtomicBoolean value is the disposed flag.
     */
    private class Listener(private val observer: Observer<in SQLiteDatabase>)
        : AtomicBoolean(), Disposable, Model.OnDatabaseUpdateCompleteListener {


        fun emitDatabase() {
            // Nothing is emitted when there is no current database, its lock is not an
            // SQLiteDatabase, the database is closed, or the subscriber has disposed.
            product().getAppComponent(DatabaseComponent::class).createScheduleDatabaseAccessUseCase().getCurrentDatabase()
                ?.lock
                ?.let<Any, SQLiteDatabase?> { it as? SQLiteDatabase }
                ?.takeIf { it.isOpen && !isDisposed }
                ?.let { observer.onNext(it) }
        }

        init {
            Model.addDatabaseUpdateListener(this)
        }

        override fun dispose() {
            // getAndSet makes unregistering happen once, even when dispose is called repeatedly or
            // from several threads.
            if (!getAndSet(true)) {
                Model.removeDatabaseUpdateListener(this)
            }
        }

        override fun isDisposed(): Boolean = get()

        override fun onDatabaseUpdateComplete() {
            emitDatabase()
        }
    }
}
