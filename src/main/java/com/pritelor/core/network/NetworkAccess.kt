package com.pritelor.core.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Network access policy: requested transport, permits and validation results.
 *
 * @see NetworkAccess.Request
 * @see NetworkAccess.Result
 * @see NetworkAccess.Type
 * @see NetworkAccess.Permit
 */
class NetworkAccess(private val context: Context) {

    /**
     * Use a particular transport.
     */
    enum class Type {
        /**
         * A NoWifi result is resolved by retrying the same request as CELLULAR, keeping its
         * permits.
         */
        WIFI,
        CELLULAR,
        ANY,
    }

    /**
     * Permit additional resources.
     */
    enum class Permit {
        /**
         * Accepting a prompt adds the matching permit to Request.permitted. The roaming snackbar
         * adds Roaming and Metered together.
         */
        Metered,
        Roaming,
    }

    /**
     * A network access request.
     *
     * @param type [Type]
     * @param permitted [Set] of [Permit] requests to check.
     *
     */
    data class Request(val type: Type, val permitted: Set<Permit>)

    /**
     * Result of validation.
     */
    sealed class Result {

        /**
         * Request can not be satisfied as is.
         */
        sealed class Error : Result() {

            /**
             * No wifi.
             *
             * @param request original request.
             */
            data class NoWifi(val request: Request) : Error()

            /**
             * Is roaming.
             *
             * @param request original request.
             */
            data class IsRoaming(val request: Request) : Error()

            /**
             * Is metered.
             *
             * @param request original request.
             */
            data class IsMetered(val request: Request) : Error()
        }

        /**
         * Request is satisfied.
         *
         * @param request The origin request.
         */
        data class Success(val request: Request) : Result()
    }

    /**
     * Checks the request against the active network: a WIFI request needs wifi (or ethernet), a
     * metered network needs the Metered permit and a roaming one the Roaming permit. Without any
     * network the request is reported as NoWifi for WIFI requests and IsMetered otherwise.
     */
    fun check(request: Request): Result {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val capabilities = manager?.activeNetwork?.let { manager.getNetworkCapabilities(it) }
            ?: return if (request.type == Type.WIFI) Result.Error.NoWifi(request) else Result.Error.IsMetered(request)

        val onWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        // Metering and roaming are costs of the cellular network only.
        val cellular = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        val metered = cellular && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        val roaming = cellular && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)

        return when {
            request.type == Type.WIFI && !onWifi -> Result.Error.NoWifi(request)
            roaming && !request.permitted.contains(Permit.Roaming) -> Result.Error.IsRoaming(request)
            metered && !request.permitted.contains(Permit.Metered) -> Result.Error.IsMetered(request)
            else -> Result.Success(request)
        }
    }
}
