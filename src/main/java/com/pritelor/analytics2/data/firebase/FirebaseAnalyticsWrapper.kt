/*
 * Wraps one FirebaseAnalytics instance, obtained from the context when the wrapper is built, and
 * forwards each call to it unchanged. logScreenView alone builds its own payload: a "screen_view"
 * event with "screen_name" and "screen_class" parameters, which FirebaseAnalyticsService fills
 * from a screen's title and name.
 */
package com.pritelor.analytics2.data.firebase

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsWrapper(private val context: Context) {
    private val firebaseAnalytics: FirebaseAnalytics =
        FirebaseAnalytics.getInstance(context)

    fun logEvent(eventName: String, params: Bundle?) {
        firebaseAnalytics.logEvent(eventName, params)
    }

    fun setCollectionEnabled(enabled: Boolean) {
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled)
    }

    fun logScreenView(name: String?, className: String?) {
        firebaseAnalytics.logEvent("screen_view",
            Bundle().apply {
                putString("screen_name", name)
                putString("screen_class", className)
            }
        )
    }


    fun setUserId(userId: String?) {
        firebaseAnalytics.setUserId(userId)
    }

    fun setUserProperty(key: String, value: String?) {
        firebaseAnalytics.setUserProperty(key, value)
    }
}
