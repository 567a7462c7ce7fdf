/*
 * Opens a sponsorship link through the app's router, falling back to an external viewer. The
 * router comes from the product's router component; if it is null nothing happens. The routing
 * callback decides between in-app navigation and an external intent.
 */
package com.pritelor.library.feature.sponsorship.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.router.RouterComponent
import com.pritelor.router.data.RoutingState
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil
import java.lang.ref.WeakReference

object LinkUtil {

    fun launchLink(link: String, activity: Activity) {
        val router = Product.getInstance()[RouterComponent::class].router
        router?.navigate(
            link,
            mapOf(
                "currentActivity" to WeakReference(activity)
            )
        ) { context ->
            val newAppScheme = context.data["appCode"]
            // In-app navigation applies only when routing finished and the target names neither
            // app nor event, or names this app's scheme and the current event.
            if (context.state == RoutingState.Finished &&
                (
                    // no scheme, but the redirect is on the same event
                    (newAppScheme == null && context.data["eventCode"] == null) ||
                        // matching scheme & event code
                        (newAppScheme == Nav.getAppScheme() && context.data["eventCode"] == context.data["currentEvent"])
                    )
            ) {
                ReplaceInfoUtil.dispatchNav(
                    Nav(
                        Uri.parse(context.data["rawPath"].toString())
                    ), true
                )
            } else if (newAppScheme != Nav.getAppScheme()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                // The intent is started only if some activity can handle it, which avoids
                // ActivityNotFoundException.
                if (intent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(intent)
                }
            }
        }
    }
}
