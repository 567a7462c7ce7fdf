/*
 * Supplies key-value extras for schedule objects by asking the meeting repository only about
 * identifiers whose type is the meeting type.
 */
package com.pritelor.library.feature.meetings.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.meetings.data.MeetingRepository
import com.pritelor.library.feature.schedule.api.domain.ExtraDataSource
import com.pritelor.library.feature.schedule.api.domain.model.ExtraData
import io.reactivex.Observable

open class MeetingExtraDataSource(
        private val meetingRepository: MeetingRepository
) : ExtraDataSource {

    override fun getExtraData(ids: List<ObjectIdentifier>): Observable<List<ExtraData>> {
        val meetingIds = ids.filter { it.objectType == meetingType }
        // When no identifier is a meeting, the stream completes without emitting anything, so the
        // repository is never queried.
        return if (meetingIds.isEmpty()) return Observable.empty()
        else meetingRepository.getDataExtensions(meetingIds)
                .map { it.map { ExtraData(ObjectIdentifier(meetingType, it.meetingId), it.key, it.value) } }
    }
}
