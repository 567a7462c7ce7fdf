/*
 * Registers or cancels the current event's session with the proxy service through a PUT request,
 * and turns the JSON reply into a registration Result. getDefaultUrl picks the action from
 * `registering`, and prepareHeaders and buildRequestBody fill the request. parseResult maps the
 * reply to a state and shows a toast, and deliverResult rewrites a pending outcome before passing
 * it on. resultForCurrentState is the fallback whenever the reply yields nothing.
 */
package com.pritelor.proxy.registrations

import com.pritelor.core.favorite.FavoriteManager
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.data.ProxyAPIRequestFactory
import com.pritelor.proxy.data.ProxyEndpoint
import com.pritelor.proxy.data.ProxyHeaderInterceptor
import com.pritelor.proxy.registrations.request.ProxyRegistrationRequest
import com.pritelor.proxy.registrations.response.ProxyRegistrationResponse
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.model.userData.SyncFavorite
import com.selbero.azimov.services.HttpRequest
import com.selbero.azimov.services.RegistrationApi
import com.selbero.azimov.services.RegistrationSession.OnRegistrationStateChanged
import com.selbero.azimov.services.RegistrationSession.STATE
import com.selbero.azimov.services.Sync
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.util.alert.IAlertBuilder
import java.io.IOException
import java.net.HttpURLConnection

open class ProxyRegistrationApi(
    private val config: ProxyConfig,
    private val proxyHeaderInterceptor: ProxyHeaderInterceptor
) :
    RegistrationApi() {

    private val requestFactory = ProxyAPIRequestFactory(config)
    private val gson = Gson()

    override fun onRequestComplete(forceRefresh: Boolean) = Unit

    /**
     * Result stays null on an error code, an unreadable body, an unknown status or a cancel reply
     * other than "Cancelled", and the method then returns resultForCurrentState. Any non-blank
     * message is shown as a long toast, on success or failure.
     */
    override fun parseResult(conn: HttpURLConnection): Result? {

        var result: Result? = null
        var message: String? = null

        parseResponse(conn)?.let { response ->

            if (response.errorCode != 0) {
                Log.verbose("ProxyRegistrationApi", "Registrations failed. errorCode: ${response.errorCode}, msg: ${response.msg}")
                // Error code 42, for example, is looked up under the key "42"; a missing or empty
                // entry falls back to the server's msg.
                message = config.registrationErrorMapping?.optString(response.errorCode.toString())
                if (message.isNullOrEmpty()) {
                    message = response.msg
                }
            } else if (!registering) {
                // With `registering` false, only "Registered" and "Waitlisted" produce a result.
                val status: STATE? = when (response.data?.status) {
                    "Registered" -> STATE.REGISTERED
                    "Waitlisted" -> STATE.PENDING
                    else -> null
                }
                status?.let {
                    result = Result(true, status)
                    message = when (status) {
                        STATE.REGISTERED -> config.registrationAddSuccessMessage
                        else -> config.registrationAddWaitlistMessage
                    }
                }
            } else {
                // With `registering` true, only a "Cancelled" status produces UNREGISTERED.
                if (response.data?.status == "Cancelled") {
                    result = Result(false, STATE.UNREGISTERED)
                    message = config.registrationRemoveSuccessMessage
                }
            }
        }

        // The generic failure text applies only when no result exists and neither the mapping nor
        // the server supplied text.
        if (result == null) {
            if (message.isNullOrBlank()) {
                message = getRegistrationFailureMessage()
            }
        }

        if (!message.isNullOrBlank()) {
            AlertUtil
                .createToast()
                .setMessage(message)
                .setDuration(IAlertBuilder.Duration.LONG)
                .show()
        }

        return result ?: resultForCurrentState()
    }

    /**
     * PENDING is passed on as REGISTERED; the event is then saved locally with count 2 and the new
     * state is posted on the bus.
     */
    override fun deliverResult(result: Result) {
        if (result.state == STATE.PENDING) {
            val nextState = STATE.REGISTERED
            super.deliverResult(Result(true, nextState))
            FavoriteManager().saveFavorite(
                SyncFavorite(null, event, 2),
                2,
                null
            )
            BusProvider.post(OnRegistrationStateChanged(nextState))
        } else {
            super.deliverResult(result)
        }
    }

    /**
     * With a connection, the reply goes through parseResult, so errors still get their toast and
     * fallback state.
     */
    override fun defaultResult(connection: HttpURLConnection?) : Result? {
        return if (connection != null) {
            parseResult(connection)
        } else {
            super.defaultResult(connection)
        }
    }

    /**
     * Example: `registering` true with favoriteCount 2 gives Result(true, PENDING), which
     * deliverResult reports as REGISTERED. Any other count gives REGISTERED, and `registering`
     * false gives Result(false, UNREGISTERED).
     */
    protected fun resultForCurrentState(): Result {
        val state = if (!registering) {
            Result(false, STATE.UNREGISTERED)
        } else {
            val state = if (event.favoriteCount == 2) {
                STATE.PENDING
            } else {
                STATE.REGISTERED
            }
            Result(true, state)
        }
        return state
    }

    protected open fun getRegistrationFailureMessage(): String {
        return config.registrationFailureMessage
    }

    open fun getExternalUserId(): String {
        return Sync.getExternalUserId()
    }

    open fun getExternalToken(): String {
        return Sync.getExternalToken()
    }

    /**
     * Returns null on a read error or invalid JSON, which parseResult treats as no reply.
     */
    protected fun parseResponse(conn: HttpURLConnection): ProxyRegistrationResponse? =
        try {
            Gson().fromJson(readResponseBody(conn), ProxyRegistrationResponse::class.java)
        } catch (exception: IOException) {
            Log.verbose("ProxyRegistrationApi", "handleOnRead: $exception")
            null
        } catch (e: JsonSyntaxException) {
            Log.verbose("ProxyRegistrationApi", "handleOnRead: $e")
            null
        }

    /**
     * Content-Type is set after the interceptor headers, so it wins if both supply it.
     */
    override fun prepareHeaders(conn: HttpURLConnection): Boolean {
        proxyHeaderInterceptor.buildHeaders().forEach { (key, value) ->
            conn.setRequestProperty(key, value)
        }
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        return super.prepareHeaders(conn)
    }

    /**
     * Serializes the external user id and token together with the session key, type code and
     * display type; returns null if serialization fails.
     */
    override fun buildRequestBody(): Any? {
        val externalUserId = getExternalUserId()
        val externalToken = getExternalToken()
        val proxyData = ProxyRegistrationRequest.Data(
            sessionKey,
            event.typeCode,
            event.detailsDisplayType
        )
        val proxyBody = ProxyRegistrationRequest(externalUserId, externalToken, proxyData)

        return try {
            gson.toJson(proxyBody)
        } catch (e: JsonIOException) {
            Log.verbose("ProxyRegistrationApi", "onWrite: $e")
            null
        }
    }

    override fun getDefaultUrl(): String {
        // A null event code becomes an empty string in the URL.
        val action = if (registering) "cancel" else "register"
        val appInfo =  Product.getInstance().getAppComponent(AppInfoProvider::class).createInfo().eventCode ?: ""
        return requestFactory.buildUrl(ProxyEndpoint.REGISTRATIONS, appInfo , action)
    }

    override fun getMethod(): String {
        return HttpRequest.HttpMethod.PUT.name
    }

}
