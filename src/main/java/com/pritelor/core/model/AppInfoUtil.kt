/*
 * Builds a plain-text support report from an AppInfo plus live state read from the current
 * product's user, push and beacon components and from the favourites preferences. The report has
 * device, app, event and user sections. Every lookup happens at call time, so the text reflects
 * the moment it is built.
 */
@file:JvmName("AppInfoUtil")

package com.pritelor.core.model

import com.pritelor.beacon.BeaconComponent
import com.pritelor.core.user.User
import com.pritelor.core.user.UserManager
import com.pritelor.push.PushAppComponent
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.Prefs
import com.selbero.azimov.util.FavoriteUtil

fun AppInfo.toFeedbackString(): String {
    val product = Product.getInstance()
    val prefs: Preference = Prefs.getDefault()
    val userManager = product.getAppComponent<UserManager>(UserManager::class.java)
    val beaconAppComponent =
        product.getAppComponent<BeaconComponent>(BeaconComponent::class.java)
    // The push token and the opt-in flag are both read from this service.
    val pushService = Product.getInstance().getAppComponent<PushAppComponent>(PushAppComponent::class.java).service

    val user: User? = userManager.currentUser
    val token = pushService.token

    val isOptIn = pushService.isOptedIn
    val isLocationEnabled = beaconAppComponent.beaconDelegateManager.isEnabled()
    // This is null when no favourites sync time has been stored, and it then prints as "null".
    val lastSyncTimestamp: String? = prefs.getString2("PREF_FAVORITES_SYNC_LAST_TIMESTAMP", null)

    // trimMargin drops the blank first and last lines and strips everything up to each "|". The
    // text therefore starts with five empty lines before the separator. A null user prints "null"
    // for both the ID and the roles.
    return """
        |
        |
        |
        |
        |
        |——————————————————
        |*Device Info*:
        |Brand: ${this.deviceBrand}
        |Device: ${this.deviceName}
        |Model: ${this.deviceModel}
        |OS Version: ${this.androidVersion}
        |
        |*App Info*:
        |Package ID: ${this.packageName}
        |Product version: ${this.productVersion}
        |Application version: ${this.versionCode}
        |App code: ${this.appCode}
        |Push Device Token: ${token ?: "Not set"}
        |
        |*Event Info*:
        |Environment: ${this.getClusterGroupOrDefault()}
        |Event code: ${this.eventCode}
        |Schedule DB version: ${this.scheduleDatabaseVersion}
        |Attendee DB version: ${this.attendeeDatabaseVersion}
        |
        |*User Info*:
        |User ID: ${user?.id}
        |User roles: ${user?.roles?.joinToString { it.name }}
        |Last favorite synced: ${lastSyncTimestamp}
        |Unsynced Sessions: ${FavoriteUtil.getUnsyncedSessions()}
        |Unsynced External Sessions: ${FavoriteUtil.getUnsyncedExternalSessions()}
        |Location alert enabled: $isLocationEnabled
        |Notification enabled: $isOptIn
    """.trimMargin()
}
