/*
 * Declares one operation that turns a stream of routing contexts into a new stream.
 */
package com.pritelor.router

import com.pritelor.router.data.RoutingContext
import io.reactivex.Observable

/**
 * A collection of [PipelineStage].
 */

interface Pipeline {
    fun pipe(parent: Observable<RoutingContext>): Observable<RoutingContext>
}
