/*
 * Builds the two headers sent with API requests: a User-Agent string from the product and Android
 * versions, and an X-EB-INFO header holding device, app, event and database-version details as one
 * JSON object. Each call takes a new snapshot from the provider.
 */
package com.pritelor.core.http

import com.pritelor.core.model.AppInfoProvider
import org.json.JSONObject

class EbHeaders(private val appInfoProvider: AppInfoProvider) {

    fun buildHeaders() : Map<String, String> {
        val appInfo = appInfoProvider.createInfo()

        // Example: product version 5.2 on Android 14 gives "ConferenceApp/5.2 Android 14".
        val userAgent = buildString {
            append("ConferenceApp/")
            append(appInfo.productVersion)
            append(" Android ")
            append(appInfo.androidVersion)
        }

        // JSONObject.toString() with no indent gives compact JSON, so the header value is a single
        // line.
        val infoObject = JSONObject().apply {
            put("deviceID" , appInfo.deviceId)
            put("device" , appInfo.deviceName)
            put("platform" , "Android")
            put("platformVersion" , appInfo.androidVersion)
            put("productVersion" , appInfo.productVersion)
            put("build" , appInfo.versionCode)
            put("appID" , appInfo.packageName)
            put("eventCode" , appInfo.eventCode)
            put("clientCode" , appInfo.appCode)
            put("scheduleDbVer" , appInfo.scheduleDatabaseVersion)

            // an empty string keeps the key when there is no attendee database version
            put("attendeeDbVer" , appInfo.attendeeDatabaseVersion ?: "")
            put("eventbaseCluster" , appInfo.getClusterGroupOrDefault())
        }.toString()

        return mapOf( "User-Agent" to userAgent, "X-EB-INFO" to infoObject )
    }

}
