package com.pritelor.library.feature.schedule.api.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.model.ExtraData
import io.reactivex.Observable

/**
 * A source of extra data (data extensions, recommendations, meeting data...) for schedule items.
 */
interface ExtraDataSource {
    fun getExtraData(ids: List<ObjectIdentifier>): Observable<List<ExtraData>>
}
