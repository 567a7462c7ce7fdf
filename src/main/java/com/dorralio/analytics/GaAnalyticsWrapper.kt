/*
 * Sends analytics hits through GoogleAnalyticsService as flat string maps of tracking parameters.
 * Each report call builds a base map from a new GaTrackingModel via toQueryMap and adds the hit
 * type and its own encoded fields. It sends the map only when shouldLogAnalytics allows. Sending
 * is subscribed on the RxJava IO scheduler, so report calls return before the hit completes, and
 * its outcome is only seen inside the callbacks.
 */
package com.dorralio.analytics

import com.zensarix.analytics.AnalyticsWrapper
import java.net.URLEncoder
import rx.schedulers.Schedulers

open class GaAnalyticsWrapper(val service: GoogleAnalyticsService) : AnalyticsWrapper {

    /**
     * Category, action and label are URL-encoded as UTF-8 before being stored, so a space in any
     * of them becomes a plus sign.
     */
    private fun makeEventMap(action: String, label: String, category: String): MutableMap<String, String> {
        val map = GaTrackingModel().toQueryMap()
        map["t"] = "event"
        map["ec"] = URLEncoder.encode(category, "UTF-8")
        map["ea"] = URLEncoder.encode(action, "UTF-8")
        map["el"] = URLEncoder.encode(label, "UTF-8")
        return map
    }

    private fun makeScreenMap(screenName: String): MutableMap<String, String> {
        val map = GaTrackingModel().toQueryMap()
        map["t"] = "screenview"
        // The screen name goes under key cd; the dimensions from toQueryMap use numbered keys cd1
        // to cd6, so they do not clash with it.
        map["cd"] = URLEncoder.encode(screenName, "UTF-8")
        return map
    }

    override fun reportEvent(action: String, label: String, category: String) {
        val map = makeEventMap(action, label, category)
        if (shouldLogAnalytics()) {
            // The subscription returned by subscribe is not kept, so a pending send cannot be
            // cancelled from here.
            service.sendAnalytics(map)?.subscribeOn(Schedulers.io())?.subscribe(
                    {
                        val message = "Sent Event with action: $action, label $label and category $category and map $map"
                    },
                    {
                        val message = "Failed to send action: $action, label $label and category $category"
                    })
        }
    }

    override fun reportScreen(screenName: String) {
        val map = makeScreenMap(screenName)
        if (shouldLogAnalytics()){
            service.sendAnalytics(map)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            {
                                val message = "Sent Event for screen: $screenName with map $map"
                            },
                            {
                                val message = "Failed to send screen: $screenName"
                            })
        }
    }

    /**
     * Indicates whether analytics events/hits should be sent.
     * Always true while [testOverride] is set, otherwise only for the production app.
     */
    private fun shouldLogAnalytics(): Boolean {
        if (testOverride) {
            return true
        }

        return PackageHelper.isProductionApp()
    }

    /**
     * Converts this model to a map of query parameters.
     */
    private fun GaTrackingModel.toQueryMap(): HashMap<String, String> {
        val tracking = this
        return hashMapOf<String, String>().apply {
            this["v"] = "1" // Protocol version
            this["tid"] = tracking.gaTrackingId
            this["cid"] = tracking.userId.toString()
            this["an"] = "ExampleApp" // App Name
            this["cd6"] = tracking.versionNumber // Version
            // Leaf and cartel fields are optional: each cd key is added only when its value is
            // non-null, and the ids pass through toInt() so they appear as integer strings.
            tracking.leafId?.let {
                this["cd1"] = it.toInt().toString() // Leaf ID
            }
            tracking.leafName?.let {
                this["cd2"] = it
            }
            tracking.cartelId?.let {
                this["cd3"] = it.toInt().toString() // Cartel
            }
            tracking.cartelName?.let {
                this["cd4"] = it
            }
            this["cd5"] = tracking.bundleId // Bundle ID
        }
    }

    /**
     * Builds a query string with each pair followed by an ampersand, e.g. {t=event} gives
     * "?t=event&"; entries follow the map's iteration order and values are appended as they are.
     */
    fun Map<String, String>.toUrl(): String {
        val builder = StringBuilder()
        builder.append("?")
        for (entry in entries) {
            builder.append(entry.key + "=" + entry.value + "&")
        }
        return builder.toString()
    }

    companion object {
        fun googleAnalyticsTrackingId(): String = "UA-XXXXXXXX-X"
        var testOverride = true
    }
}
