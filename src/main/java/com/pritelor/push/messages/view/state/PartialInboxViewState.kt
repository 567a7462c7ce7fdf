/*
 * Each partial state turns the previous InboxViewState into the next one. Loading, Empty and Error
 * build a fresh state and drop the earlier data and list position. Data and Position copy the
 * previous state and change only their own fields.
 */
package com.pritelor.push.messages.view.state

import com.pritelor.mvi.model.MviPartialState
import com.pritelor.push.messages.view.model.MessageViewModel

import java.io.Serializable

sealed class PartialInboxViewState : MviPartialState<InboxViewState>(), Serializable {

    // States without data are equal when they are of the same subclass.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return javaClass == other?.javaClass
    }

    override fun hashCode(): Int = javaClass.hashCode()

    class Loading : PartialInboxViewState() {

        override fun reduce(previousState: InboxViewState): InboxViewState = InboxViewState(loading = true)
    }

    class Empty : PartialInboxViewState() {

        override fun reduce(previousState: InboxViewState): InboxViewState = InboxViewState(loading = false, data = listOf())
    }

    /**
     * As a data class it generates its own equals, so two Data states are equal only when their
     * lists are equal, unlike Loading and Empty.
     */
    data class Data(private val data: List<MessageViewModel>) : PartialInboxViewState() {

        override fun reduce(previousState: InboxViewState): InboxViewState =
            previousState.copy(loading = false, data = data, error = null)
    }

    data class Error(private val reason: Throwable) : PartialInboxViewState() {

        override fun reduce(previousState: InboxViewState): InboxViewState =
            InboxViewState(error = reason)
    }

    /**
     * A null position clears the saved position, because the value is copied as it is.
     */
    data class Position(private val position: Int?) : PartialInboxViewState() {

        override fun reduce(previousState: InboxViewState): InboxViewState =
            previousState.copy(loading = false, position = position)
    }
}
