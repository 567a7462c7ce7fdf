package com.pritelor.router.data

import io.reactivex.Observable

/**
 * The building block used for moving the pipeline forward. A stage has a name, and an action.
 */
data class PipelineStage(
    val name: String,

    val action: (RoutingContext) -> Observable<RoutingContext>
)
