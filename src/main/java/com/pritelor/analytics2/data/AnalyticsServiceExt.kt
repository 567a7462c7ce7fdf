/*
 * Builds trait maps from a user, app info and analytics config. A null user yields an empty map.
 * Absent text values become empty strings.
 */
package com.pritelor.analytics2.data

import com.pritelor.core.model.AppInfo
import com.pritelor.core.user.EventbaseAccount
import com.pritelor.core.user.User

fun AnalyticsService.getIdentifyTraits(user: User?): Map<String, Any?> {
    return if(user == null) {
        emptyMap()
    } else {
        mutableMapOf<String, Any?>().apply {
            put("rawEbId", user.id)
            // A user without a profile yields only rawEbId.
            user.profile?.let { profile ->
                put("firstName", profile.firstName ?: "")
                put("lastName", profile.lastName ?: "")
                put("email", profile.email ?: "")
            }
        }
    }
}

fun AnalyticsService.getAppInfoTraits(appInfo: AppInfo, config: AnalyticsConfig): Map<String, Any?> {
    return mutableMapOf<String, Any?>().apply {
        // Enabled and anonymous gives "anonymous", enabled alone gives "full", and disabled gives
        // "off" whatever isAnonymous is.
        var privacySetting = if (config.isEnabled) {
            if (config.isAnonymous) "anonymous" else "full"
        } else {
            "off"
        }

        put("appCode", appInfo.appCode)
        put("eventCode", appInfo.eventCode ?: "")
        put("scheduleDbVersion", appInfo.scheduleDatabaseVersion)
        put("attendeeDbVersion", appInfo.attendeeDatabaseVersion ?: "")
        put("eventbaseHostProtocol", appInfo.eventbaseUri.scheme ?: "")
        put("eventbaseHost", appInfo.eventbaseUri.host ?: "")
        put("privacySetting", privacySetting)
    }
}

fun AnalyticsService.getExternalIdTraits(user: User?): Map<String, Any?> {
    return user?.let { user ->
        mutableMapOf<String, Any?>().apply {
            // Eventbase accounts are skipped. Each other account maps provider to userId, and a
            // later account with the same provider overwrites an earlier one.
            user.accounts.forEach { account ->
                if (account !is EventbaseAccount) {
                    put(account.provider, account.userId)
                }
            }
        }
    } ?: emptyMap()
}
