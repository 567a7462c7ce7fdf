/*
 * JSON request body carrying SSO credentials plus the identifiers of the object being registered,
 * with each property bound to its snake_case key by Gson.
 */
package com.pritelor.proxy.registrations.request

import com.google.gson.annotations.SerializedName

data class ProxyRegistrationRequest(
    @SerializedName("sso_id") val sso_id: String,
    @SerializedName("sso_token") val sso_token: String,
    @SerializedName("data") val data: Data,
) {
    /**
     * timestamp defaults to null, so callers can leave it out.
     */
    class Data(
        @SerializedName("object_id") val objectId: String,
        @SerializedName("type") val type : String,
        @SerializedName("subtype") val subtype: String,
        @SerializedName("timestamp") val timestamp: String? = null
    )
}
