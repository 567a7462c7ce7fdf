package com.pritelor.core.network

import android.content.Context

/**
 * Network access policy: requested transport, permits and validation results.
 *
 * @see NetworkAccess.Request
 * @see NetworkAccess.Result
 * @see NetworkAccess.Type
 * @see NetworkAccess.Permit
 */
class NetworkAccess(context: Context) {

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
}
