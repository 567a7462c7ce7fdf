package com.pritelor.library.feature.filters.data

import com.pritelor.library.feature.filters.data.model.FilterValue
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Keeps the values in memory for the life of the process. The store is shared by filter id, so
 * every use case of one filter id (the schedule's and the filter screen's) sees the same values.
 */
open class DefaultFilterRepository(protected val filterId: String) : FilterRepository {

    protected val store: BehaviorSubject<Map<String, Any?>> = storeFor(filterId)

    override fun setValues(values: List<FilterValue<*>>) {
        synchronized(store) {
            store.onNext((store.value ?: emptyMap()) + values.associate { it.filterName to it.value })
        }
    }

    override fun getValues(defaults: List<FilterValue<*>>): Observable<List<*>> =
        store.map { stored ->
            defaults.map { default ->
                if (stored.containsKey(default.filterName)) stored[default.filterName] else default.value
            }
        }

    companion object {
        private val stores = mutableMapOf<String, BehaviorSubject<Map<String, Any?>>>()

        private fun storeFor(filterId: String): BehaviorSubject<Map<String, Any?>> = synchronized(stores) {
            stores.getOrPut(filterId) { BehaviorSubject.createDefault(emptyMap()) }
        }
    }
}
