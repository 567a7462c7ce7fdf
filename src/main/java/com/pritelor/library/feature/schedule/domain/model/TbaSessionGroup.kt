/*
 * Single shared SessionGroup instance that compares equal to itself as a map key.
 */
package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup

object TbaSessionGroup : SessionGroup
