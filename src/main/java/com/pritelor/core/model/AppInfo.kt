/*
 * Flattens an AppInfoProvider.Fields into read-only app and device properties, turning null
 * strings into empty ones so most values can be used without null checks. The properties are open,
 * so subclasses can override them, and getClusterGroupOrDefault then reads the override.
 */
package com.pritelor.core.model

import android.net.Uri
import com.pritelor.multievent.data.EventDTO

open class AppInfo(fields: AppInfoProvider.Fields) {
    /**
     * orEmpty maps null to an empty string; properties without it, such as versionName or
     * eventCode, keep whatever type Fields gives them.
     */
    open val deviceId = fields.deviceId.orEmpty()
    open val deviceBrand = fields.brand.orEmpty()
    open val deviceName = fields.device.orEmpty()
    open val deviceModel = fields.model.orEmpty()
    open val advertisingId = fields.appKey
    open val androidVersion = fields.osVersion.orEmpty()
    open val packageName = fields.packageId.orEmpty()
    open val productVersion = fields.appCode.orEmpty()
    open val versionName = fields.appVersion
    open val versionCode = fields.appVersionCode
    open val appCode = fields.productName.orEmpty()
    open val eventbaseUri = fields.baseUrl ?: Uri.parse("")
    open val eventCode = fields.dbName
    open val attendeeDatabaseVersion = fields.attendeeDbVersion
    open val scheduleDatabaseVersion = fields.scheduleDbVersion
    /**
     * An empty cluster group becomes null, so getClusterGroupOrDefault treats empty and missing
     * alike and returns the fallback.
     */
    open val clusterGroup = fields.clusterGroup?.takeIf { it.isNotEmpty() }

    init {
        // The app store upgrade URL is read but not kept
        fields.appstoreUpgradeUrl
    }

    open val eventName = fields.playstoreUpgradeUrl?.takeIf { it.isNotEmpty() }
    open val attendeeGroupCode = fields.attendeeGroupCode.orEmpty()
    open val event: EventDTO? = fields.event

    fun getClusterGroupOrDefault(): String = clusterGroup ?: "missing_cluster_group"

    /**
     * eventName is not included in this string.
     */
    override fun toString(): String =
        "AppInfo(deviceId=$deviceId, deviceBrand=$deviceBrand, deviceName=$deviceName, " +
            "deviceModel=$deviceModel, advertisingId=$advertisingId, androidVersion=$androidVersion, " +
            "packageName=$packageName, productVersion=$productVersion, versionName=$versionName, " +
            "versionCode=$versionCode, appCode=$appCode, eventbaseUri=$eventbaseUri, eventCode=$eventCode, " +
            "attendeeDatabaseVersion=$attendeeDatabaseVersion, scheduleDatabaseVersion=$scheduleDatabaseVersion, " +
            "clusterGroup=$clusterGroup, attendeeGroupCode=$attendeeGroupCode, event=$event)"
}
