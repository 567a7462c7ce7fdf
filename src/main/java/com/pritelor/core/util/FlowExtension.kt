package com.pritelor.core.util

import io.reactivex.Observable
import java.util.Optional
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asObservable

/**
 * Converts this flow to an [Observable].
 */
@JvmOverloads
fun <T : Any> Flow<T>.toObservable(coroutineContext: CoroutineContext = EmptyCoroutineContext): Observable<T> {
    // The flow is collected in the given context each time the observable is subscribed.
    return asObservable(coroutineContext)
}

/**
 * Converts this flow to an [Observable] of [Optional]s, so that null values can be emitted.
 */
@JvmOverloads
fun <T : Any> Flow<T?>.toObservableOfOptional(coroutineContext: CoroutineContext = EmptyCoroutineContext): Observable<Optional<T>> {
    // Rx streams cannot carry null, so each null from the flow becomes an empty Optional instead.
    return map { Optional.ofNullable<T>(it) }.asObservable(coroutineContext)
}
