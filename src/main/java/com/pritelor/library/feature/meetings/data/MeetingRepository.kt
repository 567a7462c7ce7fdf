package com.pritelor.library.feature.meetings.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.api.MeetingDataExtension
import io.reactivex.Observable

/**
 * Repository for maintaining and service meetings
 */
interface MeetingRepository {
    /**
     * Retrieve an observable stream of meetings.
     * @return [Observable]
     */
    fun observeMeetings(): Observable<List<Meeting>>

    /**
     * Get the data extensions for the specified ids
     * @param ids The ids of the extensions
     * @return [Observable]
     */
    fun getDataExtensions(ids: List<ObjectIdentifier>): Observable<List<MeetingDataExtension>>
}
