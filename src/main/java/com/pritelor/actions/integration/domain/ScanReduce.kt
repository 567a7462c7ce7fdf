@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.pritelor.actions.integration.domain

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits a running accumulation: the first element goes through initial,
// every later one is folded into the previous result with accumulate.
internal suspend fun FlowCollector<Any>.scanReduce(
    flow: Flow<Any>,
    initial: (Any) -> Any,
    accumulate: suspend (Any, Any) -> Any
) {
    // Null means nothing collected yet; since initial and accumulate never return null, initial
    // runs only once.
    var value: Any? = null
    flow.collect {
        value = value?.let { value ->
            accumulate(value, it)
        } ?: initial(it)
        emit(value!!)
    }
}
