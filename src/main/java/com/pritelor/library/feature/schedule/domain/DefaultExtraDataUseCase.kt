/*
 * Enriches schedule item lists with key-value extra data from several sources. For each upstream
 * list, switchMap asks every source for data about that list's identifiers and merges the answers,
 * dropping empty ones. scan folds these answers into one accumulating map from identifier to key
 * to value. combineLatest then pairs the latest list with the latest map and clones each
 * ExtraDataClonable item with its non-null values. The upstream is subscribed to twice: once
 * directly and once through switchMap.
 */
package com.pritelor.library.feature.schedule.domain

import android.annotation.SuppressLint
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.ExtraDataSource
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.model.ExtraDataClonable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.merge

/**
 * The default [ExtraDataUseCase]
 */
open class DefaultExtraDataUseCase(protected open val extraDataSources: List<ExtraDataSource>) :
    ExtraDataUseCase {

    /**
     * The scan seed map is created once per apply call and is never cleared, so a later value for
     * the same identifier and key overwrites the earlier one. Because scan emits the empty seed
     * first, the first upstream list passes through unchanged. If withExtraData returns something
     * that is not a TemporalScheduleItem, the original session is kept.
     */
    @SuppressLint("CheckResult")
    override fun apply(upstream: Observable<List<TemporalScheduleItem>>): ObservableSource<List<TemporalScheduleItem>> =
        Observable.combineLatest(
            upstream,
            upstream.switchMap { scheduleItemList ->
                extraDataSources.map { source ->
                    source.getExtraData(scheduleItemList.map { it.identifier })
                }.merge()
                    .filter { it.isNotEmpty() }
            }.scan(mutableMapOf<ObjectIdentifier, MutableMap<String, Any?>>()) { mutableExtraDataMap, extraDataList ->
                // Collect the extra data per identifier, keyed by the extra data key
                extraDataList.forEach { extraData ->
                    mutableExtraDataMap.getOrPut(extraData.identifier) { mutableMapOf() }[extraData.key] =
                        extraData.value
                }
                mutableExtraDataMap
            },
            BiFunction<List<TemporalScheduleItem>, Map<ObjectIdentifier, Map<String, Any?>>, List<TemporalScheduleItem>> { sessions, extraDataMap ->
                if (extraDataMap.isEmpty()) sessions else
                    sessions.map { session ->
                        if (session is ExtraDataClonable) {
                            (session.withExtraData(extraDataMap[session.identifier]?.filterValues { it != null } as Map<String, Any>?) as? TemporalScheduleItem)
                                ?: session
                        } else {
                            // Not cloneable, skip it
                            session
                        }
                    }
            }
        )
}
