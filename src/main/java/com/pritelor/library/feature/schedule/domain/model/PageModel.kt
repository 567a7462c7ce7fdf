/*
 * Immutable Page implementation that holds a page's name, its type and its items grouped by
 * SessionGroup key; filterId and authState default to null when omitted, and equality compares
 * every field, the whole grouped map included.
 */
package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.api.domain.model.Page
import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup

data class PageModel(
    override val name: String,
    override val groupedSessions: Map<SessionGroup, List<ScheduleItem>>,
    override val pageType: PageType,
    override val filterId: String? = null,
    override val authState: AuthState? = null
) : Page
