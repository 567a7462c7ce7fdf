/*
 * Reports events and screen views through a Google Analytics SDK Tracker, attaching organization
 * and cartel details from the ZensaRixSDK instance as numbered custom dimensions when those are
 * available.
 */
package com.dorralio.analytics

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.zensarix.analytics.AnalyticsWrapper
import com.zensarix.reactive.TextUtils
import com.dorralio.livesafesdk.base.ZensaRixSDK

open class GaSdkWrapper(val tracker: Tracker) : AnalyticsWrapper {
    override fun reportEvent(action: String, label: String, category: String) {
        val builder = HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
        // A null or empty label is left off the hit instead of being sent as an empty string.
        if (!TextUtils.isNullOrEmpty(label))
            builder.setLabel(label)
        // Dimensions 1, 2, 5 and 6 need both an SDK instance and an organization; 3 and 4
        // additionally need a cartel.
        if (ZensaRixSDK.getInstance() != null && ZensaRixSDK.getInstance().organization != null){
            builder.setCustomDimension(1, ZensaRixSDK.getInstance().organizationId.toString())
            builder.setCustomDimension(2, ZensaRixSDK.getInstance().organization.name)
            if (ZensaRixSDK.getInstance().organization.cartel != null){
                builder.setCustomDimension(3, ZensaRixSDK.getInstance().organization.cartel.id.toString())
                builder.setCustomDimension(4, ZensaRixSDK.getInstance().organization.cartel.name)
            }
            builder.setCustomDimension(5, PackageHelper.getPackageName())
            builder.setCustomDimension(6, "5.0.0")
        }

        tracker.send(builder.build())
    }

    override fun reportScreen(screenName: String) {
        // The screen name is set on the tracker itself, so it stays set for later hits sent
        // through this tracker as well.
        tracker.screenName = screenName
        val builder = HitBuilders.ScreenViewBuilder()

        // Screen views carry dimensions 1 to 4 only when the organization has a cartel, and never
        // dimensions 5 or 6.
        if (ZensaRixSDK.getInstance().organization != null){
            if (ZensaRixSDK.getInstance().organization.cartel != null){
                builder.setCustomDimension(1, ZensaRixSDK.getInstance().organizationId.toString())
                builder.setCustomDimension(2, ZensaRixSDK.getInstance().organization.name)
                builder.setCustomDimension(3, ZensaRixSDK.getInstance().organization.cartel.id.toString())
                builder.setCustomDimension(4, ZensaRixSDK.getInstance().organization.cartel.name)
            }
        }
        tracker.send(builder.build())
    }
}
