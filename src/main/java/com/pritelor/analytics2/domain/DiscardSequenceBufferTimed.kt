package com.pritelor.analytics2.domain

import io.reactivex.ObservableOperator
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.internal.observers.QueueDrainObserver
import io.reactivex.internal.queue.MpscLinkedQueue
import io.reactivex.internal.util.QueueDrainHelper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * This operator buffers values while they match the start of [sequence] and discards them once the
 * whole sequence has been seen. A mismatch or a timeout dispatches everything buffered so far.
 */
class DiscardSequenceBufferTimed<T : Any>(
    private val timeout: Long,
    private val timeUnit: TimeUnit,
    private val sequence: List<T>,
    private val scheduler: Scheduler = Schedulers.computation()
) : ObservableOperator<T, T> {

    override fun apply(observer: Observer<in T>): Observer<in T> {
        return DiscardSequenceBufferTimedObserver(
            actual = observer,
            timeout = timeout,
            unit = timeUnit,
            sequence = sequence,
            worker = scheduler.createWorker()
        )
    }

    /**
     * onNext and run (on the worker thread) both touch buffer, so buffer is only read or replaced
     * while holding this object's lock.
     */
    private class DiscardSequenceBufferTimedObserver<T : Any>(
        // Observer that is listening to this Observable
        actual: Observer<in T>,

        // How long should we wait for follow up before dispatching all values
        private val timeout: Long,

        // How long is timeout in
        private val unit: TimeUnit,

        // Values that are discarded when seen in this exact order
        private val sequence: List<T>,

        // Scheduler used for buffering logic
        private val worker: Scheduler.Worker
    ) : QueueDrainObserver<T, T, T>(actual, MpscLinkedQueue()),
        Disposable,
        Runnable {

        private var upstream: Disposable? = null
        private var timer: Disposable? = null
        private var buffer: ArrayList<T>? = null

        /**
         * Disposing the worker also cancels any scheduled run, and no timer can be scheduled after
         * this.
         */
        private fun disposeTimer() {
            timer?.dispose()
            worker.dispose()
        }

        override fun accept(observer: Observer<in T>, value: T) {
            observer.onNext(value)
        }

        override fun dispose() {
            if (!cancelled) {
                cancelled = true
                upstream?.dispose()
                disposeTimer()
                // run may be reading the buffer on the worker thread, so it is cleared under the
                // same lock.
                synchronized(this) {
                    buffer = null
                }
            }
        }

        override fun isDisposed(): Boolean {
            return cancelled
        }

        override fun onComplete() {
            if (done) {
                return
            }
            // Set before the worker is disposed, so a timeout that is already running returns
            // without emitting.
            done = true
            disposeTimer()
            val pendingBuffer = synchronized(this) {
                buffer?.also {
                    buffer = null
                }
            }
            // Values still buffered at completion are queued and emitted rather than dropped.
            pendingBuffer?.forEach { queue.offer(it) }
            if (enter()) {
                QueueDrainHelper.drainLoop(queue, downstream, false, this, this)
            }
        }

        override fun onError(throwable: Throwable) {
            if (done) {
                RxJavaPlugins.onError(throwable)
                return
            }
            done = true
            // Unlike completion, values still buffered are not emitted on error.
            downstream.onError(throwable)
            disposeTimer()
        }

        override fun onNext(value: T) {
            if (done) {
                return
            }
            // Any pending timeout is cancelled first. A new one starts only on a partial match, so
            // the wait is measured from the latest matching value.
            timer?.dispose()
            synchronized(this) {
                val currBuffer = buffer ?: ArrayList()
                currBuffer.add(value)

                // Clear out buffer before we consider adding it back
                buffer = null

                val currBufferLastIdx = currBuffer.lastIndex
                when {
                    // Earlier items were checked when they were added, so only the newest one is
                    // compared. With sequence [A, B, C], A and B are held and C drops all three,
                    // while A then X emits A and X. An empty sequence lets every value straight
                    // through.
                    currBuffer.size < sequence.size && currBuffer[currBufferLastIdx] == sequence[currBufferLastIdx] -> {
                        // Partial match so far, keep buffering until the sequence completes or the timer fires
                        buffer = currBuffer
                        timer = worker.schedule(this, timeout, unit)
                    }
                    currBuffer.size == sequence.size && currBuffer[currBufferLastIdx] == sequence[currBufferLastIdx] -> {
                        // The whole sequence was seen, discard it
                    }
                    else -> {
                        // Mismatch: dispatch everything that was buffered, including this value
                        for (item in currBuffer) {
                            // The mismatching value is not retried as the start of a new sequence.
                            fastPathOrderedEmit(item, false, this)
                        }
                    }
                }
            }
        }

        override fun onSubscribe(subscriber: Disposable) {
            // A second subscription is rejected.
            if (DisposableHelper.validate(upstream, subscriber)) {
                upstream = subscriber
                downstream.onSubscribe(this)
            }
        }

        override fun run() {
            // A timer can fire after disposal or completion, and nothing may be emitted then.
            if (cancelled || done) return
            synchronized(this) {
                val pendingBuffer = buffer?.also {
                    buffer = null
                }
                pendingBuffer?.forEach { fastPathOrderedEmit(it, false, this) }
            }
        }
    }
}
