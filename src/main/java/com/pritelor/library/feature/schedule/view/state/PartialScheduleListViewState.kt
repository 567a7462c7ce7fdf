/*
 * Reducers that turn each schedule-list event into the next ScheduleListViewState. Loading, Empty
 * and Error build a new state from constructor defaults, so they drop the previous data, position
 * and queued take-over actions. Data does the same but carries the take-over state forward. The
 * other subclasses copy the previous state and change only their own fields.
 */
package com.pritelor.library.feature.schedule.view.state

import com.pritelor.actions.api.ActionModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.mvi.model.MviPartialState

import java.io.Serializable

sealed class PartialScheduleListViewState : MviPartialState<ScheduleListViewState>(), Serializable {

    class Loading: PartialScheduleListViewState() {
        /**
         * Every field other than loading returns to its default, including takeOverRenderState,
         * which is reset to Empty.
         */
        override fun reduce(previousState: ScheduleListViewState) = ScheduleListViewState(loading = true)
    }

    class Empty: PartialScheduleListViewState() {
        /**
         * Yields the same state as the constructor defaults: no data, no error and no position.
         */
        override fun reduce(previousState: ScheduleListViewState) = ScheduleListViewState(loading = false)
    }

    data class Error(val reason: Throwable): PartialScheduleListViewState() {

        /**
         * Loading is left at false, and any previous data is dropped.
         */
        override fun reduce(previousState: ScheduleListViewState) = ScheduleListViewState(error = reason)

    }

    data class Data(val data: List<ScheduleViewModel>): PartialScheduleListViewState() {
        /**
         * Keeps the queued take-over actions through startRendering(). The position resets to
         * null, so a following Position event must set it again.
         */
        override fun reduce(previousState: ScheduleListViewState) = ScheduleListViewState(
                data = data,
                takeOverRenderState = previousState.takeOverRenderState.startRendering()
        )

    }

    data class AddTakeOverAction(val actionModel: ActionModel): PartialScheduleListViewState() {

        /**
         * Only the take-over queue changes; data, position and loading stay as they were.
         */
        override fun reduce(previousState: ScheduleListViewState) = previousState.copy(
                takeOverRenderState = previousState.takeOverRenderState.addAction(actionModel)
        )
    }

    data class TakeOverActionConsumed(val actionModel: ActionModel): PartialScheduleListViewState() {

        override fun reduce(previousState: ScheduleListViewState) = previousState.copy(
                takeOverRenderState = previousState.takeOverRenderState.removeAction(actionModel)
        )
    }

    data class Position(val position: Int?): PartialScheduleListViewState() {
        /**
         * A null position clears any previously stored position. Loading is forced off even if a
         * Loading event came before.
         */
        override fun reduce(previousState: ScheduleListViewState) = previousState.copy(
                loading = false,
                position = position,
                takeOverRenderState = previousState.takeOverRenderState.startRendering()
        )
    }

}
