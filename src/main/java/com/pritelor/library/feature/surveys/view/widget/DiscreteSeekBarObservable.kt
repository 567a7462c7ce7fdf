/*
 * Wraps a DiscreteSeekBar as an RxJava Observable that emits the progress value whenever the user
 * moves the bar. A subscription on the main thread installs a Listener that is both the bar's
 * progress callback and the subscriber's Disposable, and disposing it clears the bar's callback. A
 * subscription from any other thread fails the observer with an IllegalStateException.
 */
package com.pritelor.library.feature.surveys.view.widget

import android.os.Looper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

internal class DiscreteSeekBarObservable(
    private val seekBar: DiscreteSeekBar
) : Observable<Int>() {

    override fun subscribeActual(observer: Observer<in Int>) {
        // The seek bar's listener may only be set on the main thread; a thread without a looper
        // has a null myLooper, which also fails this check.
        if (!checkMainThread(observer)) {
            return
        }
        Listener(seekBar, observer).also {
            // onSubscribe runs before the listener is installed, so the observer holds its
            // Disposable before any progress can arrive.
            observer.onSubscribe(it)
            seekBar.setOnProgressChangeListener(it)
        }
    }

    private fun checkMainThread(observer: Observer<*>): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            observer.onError(IllegalStateException("Not called on the main thread. On ${Thread.currentThread().name}"))
            return false
        }
        return true
    }

    private class Listener(
        private val seekBar: DiscreteSeekBar,
        private val observer: Observer<in Int>
    ) : MainThreadDisposable(), DiscreteSeekBar.OnProgressChangeListener {

        override fun onProgressChanged(seekBar: DiscreteSeekBar, progress: Int, fromUser: Boolean) {
            // Progress set from code (fromUser false) is not emitted, and nothing is emitted once
            // disposed.
            if (!isDisposed && fromUser) {
                observer.onNext(progress)
            }
        }

        override fun onStopTrackingTouch(seekBar: DiscreteSeekBar?) {
        }

        override fun onStartTrackingTouch(seekBar: DiscreteSeekBar?) {
        }

        override fun onDispose() {
            seekBar.setOnProgressChangeListener(null)
        }

    }
}
