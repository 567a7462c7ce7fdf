package com.pritelor.router.scope

import com.pritelor.core.model.DebugSettings
import com.pritelor.router.DefaultPipeline
import com.pritelor.router.data.PipelineStage
import com.pritelor.router.data.Route
import com.pritelor.router.data.finished
import com.selbero.azimov.util.alert.AlertUtil
import io.reactivex.Observable

/**
 * A [Scope] which can be invoked to show coming soon events
 *
 */
class ShowComingSoonEventsRouteScope : SingleRouteScope("/testing_show_all_pids", listOf(
    DefaultPipeline(
        pipelineName = "Show coming soon event pipeline", stages = listOf(
            PipelineStage(
                name = "Set show coming soon to true",
                action = {
                    DebugSettings.getInstance().showComingSoonEvents = true
                    AlertUtil.createToast().setMessage("Now showing coming soon").show()
                    Observable.just(it.finished())
                }
            )
        )
    )
), Route("*", "Route to disable the coming soon restriction") { it })
