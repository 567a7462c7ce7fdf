package com.pritelor.actions.integration.domain

import java.util.ArrayDeque
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

// Buffers `window` emitted lists and emits them flattened into one list; a trailing partial window is emitted when the source completes.
fun <T> windowedFlatten(source: Flow<List<T>>, window: Int): Flow<List<T>> = flow {
    // Checked on collection, not on call, since it sits inside the flow builder.
    require(window > 0) { "Window size must be greater than 0" }

    val deque = ArrayDeque<List<T>>(window)
    source.collect { value ->
        deque.add(value)
        // With window 2, [a],[b,c],[d] emits [a,b,c] then [d].
        if (deque.size == window) {
            emit(deque.toList().flatten())
            deque.clear()
        }
    }
    if (deque.isNotEmpty()) {
        emit(deque.toList().flatten())
        deque.clear()
    }
}
