package com.pritelor.router.error

/**
 *  Thrown when the [PipelineStage] applied to a [RoutingContext] caused a [RoutingState.Failed].
 *
 */
data class PipelineStageFailedException(override val message: String, override val cause: Throwable? = null) :
    Exception(
        message,
        cause
    )
