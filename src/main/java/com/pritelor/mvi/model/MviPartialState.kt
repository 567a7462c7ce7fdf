package com.pritelor.mvi.model

/**
 * A change to a view state: reduces the previous full state into the next one.
 *
 * @param S the full state type
 */
abstract class MviPartialState<S : MviState> {

    /**
     * Builds the next full state from the previous one.
     */
    abstract fun reduce(previousState: S): S
}
