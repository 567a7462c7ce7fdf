/*
 * Contract for sending analytics groups built from a list of user roles.
 */
package com.pritelor.analytics2.domain

import com.pritelor.core.user.Role

interface AnalyticsGroupUseCase {
    fun sendGroups(roles: List<Role>)
}
