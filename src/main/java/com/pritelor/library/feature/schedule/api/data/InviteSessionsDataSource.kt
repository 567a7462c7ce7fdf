/*
 * Declares one RxJava stream of invited sessions, each emission a whole list.
 */
package com.pritelor.library.feature.schedule.api.data

import com.pritelor.library.feature.schedule.api.data.model.Session
import io.reactivex.Flowable

interface InviteSessionsDataSource {

    val invitedSessions: Flowable<List<Session>>
}
