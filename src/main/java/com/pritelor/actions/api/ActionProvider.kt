package com.pritelor.actions.api

/**
 * Provides everything the actions feature needs for one action type: where the actions come from,
 * how they are shown, how they are performed and how their results take over the screen.
 */
interface ActionProvider<M : ActionModel> {

    val type: ActionType

    val source: ActionSource<M>

    val viewAdapter: ActionViewAdapter<M>

    val invokeUseCase: ActionInvokeUseCase<M>

    /**
     * Null when results of this type never take over the screen.
     */
    val takeOverRender: ActionTakeOverRender<M>?

    /**
     * Null when this type has no notion of an active action.
     */
    val activePredicate: ActionActivePredicate?
        get() = null
}
