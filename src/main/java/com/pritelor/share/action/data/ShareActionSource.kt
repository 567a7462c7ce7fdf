/*
 * Produces share action models for object identifiers, deciding each model's state from the
 * object's type string.
 */
package com.pritelor.share.action.data

import com.pritelor.actions.api.ActionSource
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable

class ShareActionSource : ActionSource<ShareActionModel> {

    override fun getActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<ShareActionModel>> {
        // Defer makes the mapping run at subscription time, once for each subscriber.
        return Observable.defer {
            Observable.just(objectIdentifiers).map { ids ->
                ids.map { getAction(it) }
            }
        }
    }

    override fun getUpdates(): Observable<ShareActionModel> {
        return Observable.empty()
    }

    override fun getAction(objectIdentifier: ObjectIdentifier): ShareActionModel {
        // Only the three session types are shareable and get Loaded; for example a "speaker" type
        // yields Empty.
        val state = when (objectIdentifier.objectType.type) {
            "session",
            "private_session",
            "invite_session" -> ShareActionModel.State.Loaded
            else -> ShareActionModel.State.Empty
        }
        return ShareActionModel(objectIdentifier, state)
    }

    override fun getUnsetAction(objectIdentifier: ObjectIdentifier): ShareActionModel {
        // Placeholder used before the real state is known.
        return ShareActionModel(objectIdentifier, ShareActionModel.State.Loading)
    }
}
