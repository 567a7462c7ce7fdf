/*
 * Reducers for the schedule screen. Each subclass maps the previous ScheduleViewState and its own
 * payload to the next state. Data and Position hand position tracking to a PositionUpdater.
 * isDataChanged is true only after Data or AuthStateChange, which tells the renderer whether the
 * content itself changed. The initializer survives Loading and Empty, is used by the next Data,
 * and is then cleared.
 */
package com.pritelor.library.feature.schedule.view.state

import com.pritelor.actions.api.ActionModel
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.view.model.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionDataViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdater
import com.pritelor.mvi.model.MviPartialState

import java.io.Serializable

sealed class PartialScheduleViewState : MviPartialState<ScheduleViewState>(), Serializable {

    /**
     * Instances of the same subclass are equal whatever they hold. Data subclasses generate their
     * own property-based equals and hashCode, so this applies only to Loading and Empty.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }
    override fun hashCode() = javaClass.hashCode()

    class Loading: PartialScheduleViewState() {
        // Only the initializer is carried over; every other field falls back to its constructor
        // default.
        override fun reduce(previousState: ScheduleViewState) = ScheduleViewState(
                loading = true,
                initializer = previousState.initializer
        )
    }

    class Empty: PartialScheduleViewState() {
        override fun reduce(previousState: ScheduleViewState) = ScheduleViewState(
                initializer = previousState.initializer
        )
    }

    data class Error(val reason: Throwable): PartialScheduleViewState() {

        /**
         * Unlike Loading and Empty, Error also drops the initializer, so the next Data event gets
         * a null initializer.
         */
        override fun reduce(previousState: ScheduleViewState) = ScheduleViewState(error = reason)

    }

    data class Data(
            val data: ScheduleDataViewModel,
            val positionUpdater: PositionUpdater,
            val authState: AuthState
    ): PartialScheduleViewState() {
        /**
         * Positions are rebuilt from the old and new data, the old position data and the pending
         * initializer. The initializer is then set to null, so it is applied only once.
         */
        override fun reduce(previousState: ScheduleViewState) = ScheduleViewState(
                loading = false,
                data = data,
                error = null,
                positionData = positionUpdater.refreshPositions(
                        previousState.data,
                        data,
                        previousState.positionData,
                        previousState.initializer
                ),
                isDataChanged = true,
                takeOverRenderState = previousState.takeOverRenderState.startRendering(),
                authState = authState,
                initializer = null
        )
    }

    data class Position(val positionUpdater: PositionUpdater): PartialScheduleViewState() {
        /**
         * Positions are recomputed against the current data, and isDataChanged is set to false, so
         * the renderer treats this as a position move only.
         */
        override fun reduce(previousState: ScheduleViewState) = previousState.copy(
                positionData = positionUpdater.update(previousState.data, previousState.positionData),
                isDataChanged = false,
                takeOverRenderState = previousState.takeOverRenderState.startRendering()
        )
    }

    data class AddTakeOverAction(val actionModel: ActionModel): PartialScheduleViewState() {
        /**
         * Clearing updates keeps earlier position updates out of a state that changes only the
         * take-over queue.
         */
        override fun reduce(previousState: ScheduleViewState) = previousState.copy(
                positionData = previousState.positionData?.copy(updates = null),
                isDataChanged = false,
                takeOverRenderState = previousState.takeOverRenderState.addAction(actionModel)
        )
    }

    data class TakeOverActionConsumed(val actionModel: ActionModel): PartialScheduleViewState() {
        /**
         * Same clearing of position updates as AddTakeOverAction, but the action is removed from
         * the queue.
         */
        override fun reduce(previousState: ScheduleViewState) = previousState.copy(
                positionData = previousState.positionData?.copy(updates = null),
                isDataChanged = false,
                takeOverRenderState = previousState.takeOverRenderState.removeAction(actionModel)
        )
    }

    data class AuthStateChange(val newAuthState: AuthState): PartialScheduleViewState() {
        /**
         * If there is no data yet, data stays null and only the top-level authState changes.
         */
        override fun reduce(previousState: ScheduleViewState) = previousState.copy(
                data = previousState.data?.copy(
                        // only pages that already carry an auth state receive the new one
                        pages = previousState.data.pages.map {
                            it.copy(authState = it.authState?.let { newAuthState })
                        }
                ),
                positionData = previousState.positionData?.copy(updates = null),
                isDataChanged = true,
                takeOverRenderState = previousState.takeOverRenderState.startRendering(),
                authState = newAuthState
        )
    }

}
