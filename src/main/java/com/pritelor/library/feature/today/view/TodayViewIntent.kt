/*
 * Closed set of events that drive the Today screen, some carrying an auth state, a deep-link URI
 * or action models. The singleton intents override toString to print a plain name. An action's
 * source is the carousel or the list, and a take-over intent may have no source.
 */
package com.pritelor.library.feature.today.view

import android.net.Uri
import com.pritelor.actions.api.ActionModel
import com.pritelor.library.feature.schedule.api.domain.model.AuthState

sealed class TodayViewIntent {
    object Load : TodayViewIntent() {
        override fun toString() = "Load"
    }
    data class AuthChange(val state: AuthState) : TodayViewIntent()
    data class DeepLink(val uri: Uri) : TodayViewIntent()
    object ClearEphemeral : TodayViewIntent() {
        override fun toString() = "ClearEphemeral"
    }
    data class Action(val actionModel: ActionModel, val source: ActionSource) : TodayViewIntent()
    data class ConsumeTakeOverAction(
        val takeOverAction: ActionModel,
        val nextAction: ActionModel,
        val source: ActionSource?
    ) : TodayViewIntent()

    enum class ActionSource {
        Carousel,
        List;

        /**
         * This empty companion lets extension members be declared on ActionSource itself.
         */
        companion object
    }
}
