package com.pritelor.router.error

/**
 * A set of failure causes for a [PipelineStage]
 *
 */
sealed class PipelineStageFailureCause : Exception() {
    /**
     * Each cause is a single shared instance that carries no message.
     */
    object EventIsNotActive : PipelineStageFailureCause()
    object EventDoesNotExist : PipelineStageFailureCause()
}
