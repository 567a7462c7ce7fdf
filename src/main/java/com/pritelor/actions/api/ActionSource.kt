package com.pritelor.actions.api

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable

/**
 * Loads the actions of one type for objects.
 */
interface ActionSource<M : ActionModel> {

    /**
     * The actions of the given objects; may emit several lists as they load.
     */
    fun getActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<M>>

    /**
     * Actions that changed after they were loaded.
     */
    fun getUpdates(): Observable<M>

    /**
     * The current action of one object, or null when it has none.
     */
    fun getAction(objectIdentifier: ObjectIdentifier): M?

    /**
     * The placeholder action shown for an object until its action is loaded.
     */
    fun getUnsetAction(objectIdentifier: ObjectIdentifier): M
}
