/*
 * Runs each routing context through an ordered list of stages as RxJava streams. Contexts that
 * arrive outside the Matched or Piping states are failed and sent straight to the output. The
 * others pass through the stages in turn: each stage first marks the context as piping under its
 * name and then runs its action. A context that leaves a pipeable state skips the actions of all
 * later stages and is carried to the output unchanged.
 */
package com.pritelor.router

import com.pritelor.router.data.PipelineStage
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.failed
import com.pritelor.router.data.piping
import com.pritelor.router.error.InvalidRoutingContextStateException
import io.reactivex.Observable

open class DefaultPipeline(pipelineName: String, open val stages: List<PipelineStage>) : Pipeline {

    companion object {
        private val pipeableStates = setOf(RoutingState.Matched, RoutingState.Piping)
    }

    /**
     * Only Matched or Piping contexts move to Piping under the stage's name. Any other state
     * passes through unchanged, so the filters below can divert it.
     */
    private fun applyStage(stage: PipelineStage, context: RoutingContext): RoutingContext =
            when (context.state) {
                in pipeableStates -> context.piping(stage.name)
                else -> context
            }

    private fun Observable<RoutingContext>.validate(): Observable<RoutingContext> = this
            .map {
                when (it.state) {
                    RoutingState.Matched, RoutingState.Piping -> it
                    else -> {
                        it.failed(InvalidRoutingContextStateException("Cannot execute pipeline with RoutingContext in invalid state.", Throwable()))
                    }
                }
            }

    override fun pipe(parent: Observable<RoutingContext>): Observable<RoutingContext> {
        // With no stages the input is returned as is, without the state check below.
        if (stages.isEmpty()) {
            return parent
        }

        // publish().autoConnect(2) shares one upstream subscription between the two filtered
        // branches below. It connects only after both have subscribed, so neither branch misses
        // items.
        val validatedParent = parent.validate()
                .publish()
                .autoConnect(2)

        val failedParent = validatedParent
                .filter {
                    when (it.state) {
                        is RoutingState.Failed -> true
                        else -> false
                    }
                }

        val validParent = validatedParent
                .filter {
                    when (it.state) {
                        is RoutingState.Failed -> false
                        else -> true
                    }
                }

        val chain = validParent
                .flatMap {
                    stages
                            .fold(Observable.just(it)) { curr, stage ->

                                val stageApplied = curr.map {
                                    applyStage(stage, it)
                                }
                                        .publish()
                                        .autoConnect(2)


                                val failedChain = stageApplied
                                        .filter {
                                            when (it.state) {
                                                in pipeableStates -> false
                                                else -> true
                                            }
                                        }

                                val validChain = stageApplied
                                        .filter {
                                            when (it.state) {
                                                in pipeableStates -> true
                                                else -> false
                                            }
                                        }.concatMap {
                                            // concatMap keeps the order of what each action emits;
                                            // an action may emit zero, one or several contexts,
                                            // and each one is fed to the next stage.
                                            stage.action(it)
                                        }

                                Observable.merge(validChain, failedChain)
                            }
                }

        return Observable.merge(chain, failedParent)
    }
}
