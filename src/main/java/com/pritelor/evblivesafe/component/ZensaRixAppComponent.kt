/*
 * Starts a ZensaRix SDK session when onRelease runs, provided the access key and secret string
 * resources are both non-blank. The session start waits for the Firebase messaging token and
 * passes it along. The success callback does nothing, and failures are logged with their cause.
 */
package com.pritelor.evblivesafe.component

import android.content.Context
import android.util.Log
import com.pritelor.core.AppComponent
import com.pritelor.evblivesafe.R
import com.google.firebase.messaging.FirebaseMessaging
import com.dorralio.livesafesdk.auth.ZensaRixAuth
import com.dorralio.livesafesdk.base.ZensaRixSDK
import com.dorralio.livesafesdk.common.Result

class ZensaRixAppComponent(private val context: Context) : AppComponent{
    override fun onRelease() {
        val accessKey = context.getString(R.string.zensarix_access_key)
        val privateKey = context.getString(R.string.zensarix_access_secret)

        // If either value is blank, no SDK object is built and no session starts.
        if(accessKey.isNotBlank() && privateKey.isNotBlank()) {
            val auth = ZensaRixAuth(
                accessKey,
                privateKey
            )

            val zensaRixSDK = ZensaRixSDK.create(context, auth)
            val success = Result<Void>(fun(result: Void?) {})
            val failure = Result<Throwable>(fun(error: Throwable) {
                val reason = "ZensaRix SDK initialization not successful. Reason: ${error.message}"
                Log.e("ZensaRixAppComponent", reason, error)
            })

            val firebaseMessaging = FirebaseMessaging.getInstance()
            // Only a successful token fetch starts the session, because no failure listener is
            // attached here.
            firebaseMessaging.token.addOnSuccessListener {
                zensaRixSDK.startSession(success, failure, it)
            }
        }
    }


}
