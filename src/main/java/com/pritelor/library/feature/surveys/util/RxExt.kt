/*
 * Wraps a callback source as a Flowable that buffers without bound and runs the source anew for
 * each subscriber.
 */
package com.pritelor.library.feature.surveys.util

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter

internal fun <T> createFlowable(
        source: (emitter: FlowableEmitter<T>) -> Unit
): Flowable<T> =
        Flowable.defer {
            Flowable.create(source, BackpressureStrategy.BUFFER)
        }
