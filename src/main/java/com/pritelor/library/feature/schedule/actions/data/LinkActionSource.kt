/*
 * Turns the repository's data extensions, filtered by the link type's name, into link action
 * models. getActions loads the current actions and also records the requested identifiers in
 * idSubject. getUpdates joins every identifier recorded so far and queries again for each new set.
 * It then compares successive results by extension id and emits added, changed or removed entries
 * one at a time. getAction reads one object synchronously.
 */
package com.pritelor.library.feature.schedule.actions.data

import com.pritelor.actions.api.ActionSource
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.actions.LinkActionType
import com.pritelor.library.feature.schedule.api.data.model.DataExtensionModel
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

open class LinkActionSource(
    val type: LinkActionType,
    protected val repo: ScheduleRepository
) : ActionSource<LinkActionModel> {

    /**
     * Starts empty, so getUpdates emits nothing until getActions has been called.
     */
    protected open val idSubject: BehaviorSubject<List<ObjectIdentifier>> = BehaviorSubject.create()

    override fun getActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<LinkActionModel>> {
        idSubject.onNext(objectIdentifiers)
        return repo.getDataExtensions(listOf(type.name), objectIdentifiers).toObservable()
            .map { list -> list.map(::toActionModel) }
    }

    override fun getUpdates(): Observable<LinkActionModel> {
        // Identifier sets are unioned: requesting [A] then [B] queries {A, B}, while requesting
        // [A] again leaves the set unchanged and triggers no new query.
        return idSubject
            .map { it.toSet() }
            .scan { set1: Set<ObjectIdentifier>, set2: Set<ObjectIdentifier> -> set1 union set2 }
            .distinctUntilChanged()
            .switchMap { identifiers ->
                repo.getDataExtensions(listOf(type.name), identifiers.toList()).toObservable()
            }
            .map { list -> list.associateBy { it.id } to emptyList<DataExtensionModel>() }
            .scan { prev, cur ->
                val (previousMap, _) = prev
                // The first result passes through scan untouched with an empty list, so the
                // initial load emits no updates.
                val (currentMap) = cur
                val additions = currentMap.keys - previousMap.keys

                // Changed entries take their new value; removed entries are emitted with an empty value
                val updatesOrDeletions =
                    previousMap.mapNotNull { (key, value) ->
                        when {
                            // A deleted entry becomes a blank value, which toActionModel turns
                            // into a null url.
                            !currentMap.containsKey(key) -> value.copy(value = "")
                            value != currentMap[key] -> currentMap[key]
                            else -> null
                        }
                    }

                val dataExtensionModels = arrayListOf<DataExtensionModel>().apply {
                    addAll(additions.mapNotNull { currentMap[it] } + updatesOrDeletions)
                }

                // Keeps only the current map as the baseline for the next comparison.
                currentMap to dataExtensionModels
            }
            .map { it.second.map(::toActionModel) }
            .flatMapIterable { it }
    }

    /**
     * Blocks until the repository emits; with no matching extension it returns the unset model.
     */
    override fun getAction(objectIdentifier: ObjectIdentifier): LinkActionModel {
        return repo.getDataExtensions(listOf(type.name), listOf(objectIdentifier))
            .blockingFirst()
            .run { firstOrNull()?.let { toActionModel(it) } ?: getUnsetAction(objectIdentifier) }
    }

    override fun getUnsetAction(objectIdentifier: ObjectIdentifier): LinkActionModel {
        return LinkActionModel(objectIdentifier, type)
    }

    /**
     * A non-String or empty value gives a null url.
     */
    protected fun toActionModel(dataExtensionModel: DataExtensionModel): LinkActionModel {
        return LinkActionModel(
            identifier = ObjectIdentifier(dataExtensionModel.type, dataExtensionModel.id),
            type = type,
            url = (dataExtensionModel.value as? String)?.takeIf { it.isNotEmpty() },
            isOpening = false
        )
    }
}
