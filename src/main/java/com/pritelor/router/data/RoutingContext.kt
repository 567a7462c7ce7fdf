package com.pritelor.router.data

import java.net.URI

/**
 * Routing context is a state object that is passed around the router. It represents the state
 * of routing at any given time, and contains information needed to move that state forward.
 */
open class RoutingContext(

    /**
     * The URL being routed.
     */
    val url: URI,

    path: String? = null,

    val state: RoutingState = RoutingState.Started,

    val data: Map<String, Any?> = emptyMap(),

    val parent: RoutingContext? = null

) {

    val _path: String

    init {
        // When no explicit path is given, the path comes from the URL.
        _path = path ?: url.path
    }

    /**
     * Keeps the same state and parent. The copy constructor instead makes this context the parent.
     */
    fun withUpdates(updates: Map<String, Any?>): RoutingContext {
        return RoutingContext(url, _path, state, mergeMaps(this.data, updates), parent)
    }

    /**
     * This will copy the parent context, update the data, and change the state.
     *
     * @param state The new state to apply to this newly copied context
     * @param newData The data to put onto the newly copied context, merged with the existing
     * current context data
     */
    constructor(
        routingContext: RoutingContext,
        state: RoutingState,
        newData: Map<String, Any?>? = null
    ) : this(
        routingContext.url,
        routingContext._path,
        state,
        mergeMaps(routingContext.data, newData), routingContext
    )

    companion object {
        // Null newData returns the same data map. For example, {a=1, b=2} merged with {b=null,
        // c=3} gives {a=1, c=3}.
        private fun mergeMaps(data: Map<String, Any?>, newData: Map<String, Any?>?): Map<String, Any?> {
            // The return inside apply exits mergeMaps, so the final line runs only when newData is
            // null.
            newData?.apply {
                // merge the two; null values remove the key
                return data.toMutableMap().apply {
                    newData.forEach {
                        if (it.value != null) {
                            this.put(it.key, it.value)
                        } else {
                            this.remove(it.key)
                        }
                    }
                }.toMap()
            }
            return data
        }
    }
}
