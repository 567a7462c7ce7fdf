/*
 * Sends one analytics group per user role, keyed by the app's cluster group and the role id.
 * sendGroups emits the roles on the computation scheduler. trackRole builds each group's traits
 * from the role and a fresh app info, then hands the group to sendGroup, which skips the manager
 * call when the config is anonymous.
 */
package com.pritelor.analytics2.domain

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.data.Group
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.Role
import com.selbero.azimov.util.Log
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

internal class DefaultAnalyticsGroupUseCase(private val analyticsComponent: AnalyticsComponent,
                                            private val appInfoProvider: AppInfoProvider) : AnalyticsGroupUseCase {

    override fun sendGroups(roles: List<Role>) {
        // An error that reaches the subscriber is logged at verbose level and ends the stream, so
        // the remaining roles are not sent.
        Observable.fromIterable(roles)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(::trackRole) { 
                    Log.verbose(TAG, it.message)
                }
    }

    private fun sendGroup(group: Group) {
        if (!analyticsComponent.config.isAnonymous) {
            analyticsComponent.analyticsManager.identifyGroup(group)
        }
    }

    fun trackRole(role: Role) {
        val info = appInfoProvider.createInfo()
        val clusterId = info.getClusterGroupOrDefault()

        // Example: cluster "c1" and role id "7" give the group id "c1:::7".
        val roleGroupId = "$clusterId:::${role.id}"
        val attendeeGroupId = "$clusterId:::${info.attendeeGroupCode}"

        try {
            // parseInt throws for a non-numeric role id, which jumps to the catch before any group
            // is sent.
            val roleTraits = mutableMapOf<String, Any>(
                "group_type" to "role",
                "role_id" to Integer.parseInt(role.id),
                "role_name" to role.name,
                "attendee_group_code" to attendeeGroupId
            )

            val group = object : Group {
                override val groupId: String
                    get() = roleGroupId
                override val traits: Map<String, Any>
                    get() = roleTraits
            }

            sendGroup(group)

        } catch (exc: NumberFormatException) {
            Log.verbose(TAG, "Invalid role id ${role.id}")
        }
    }

    companion object {
        private const val TAG = "DefaultAnalyticsGroupUseCase"
    }
}
