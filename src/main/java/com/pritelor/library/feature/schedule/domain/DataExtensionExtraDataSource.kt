/*
 * Fetches raw data extension records for the given identifiers across every registered extension
 * key. It then turns those records into ExtraData with each key's use case. Every id-and-key pair
 * first gets a placeholder with null data, so the result keeps one entry per pair even when no
 * record came back.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.DataExtensionUseCase
import com.pritelor.library.feature.schedule.api.domain.ExtraDataSource
import com.pritelor.library.feature.schedule.api.domain.model.ExtraData
import com.pritelor.library.feature.schedule.data.ScheduleRepository

import io.reactivex.Observable

class DataExtensionExtraDataSource(
    private val dataExtensions: Map<String, DataExtensionUseCase>,
    private val repo: ScheduleRepository
) : ExtraDataSource {

  override fun getExtraData(ids: List<ObjectIdentifier>): Observable<List<ExtraData>> =
      repo.getDataExtensions(dataExtensions.keys.toList(), ids)
          .toObservable()
          .map { dataExtensions ->
            val extraData =
                mutableMapOf<Pair<ObjectIdentifier, String>, ExtraData>().apply {
                  // The seed covers every id with every key. For example, 2 ids and 3 keys give 6
                  // placeholders.
                  ids.forEach { id ->
                    this@DataExtensionExtraDataSource.dataExtensions.keys.forEach { key ->
                      put(id to key, ExtraData(id, key, null))
                    }
                  }
                }

            // The lambda parameter shadows the constructor map, so the registered map is reached
            // through the qualified this. Records are grouped by key and handed to that key's use
            // case. Results overwrite placeholders by identifier and key, and groups whose key
            // isn't registered are dropped.
            dataExtensions
                .groupBy { it.key }
                .forEach { (key, dataExtensions) ->
                  this@DataExtensionExtraDataSource.dataExtensions[key]
                      ?.getExtraData(dataExtensions)
                      ?.forEach { extraDataItem ->
                        extraData[extraDataItem.identifier to extraDataItem.key] =
                            extraDataItem
                      }
                }

            // Values keep insertion order: placeholders in id-then-key order, then any pairs a use
            // case added that weren't seeded.
            extraData.values.toList()
          }
}
