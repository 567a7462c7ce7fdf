/*
 * Reply envelope for one registration, with request id, message, error code and a single record in
 * data; open, so it can be subclassed.
 */
package com.pritelor.proxy.registrations.response

import com.google.gson.annotations.SerializedName

open class ProxyRegistrationResponse {

    @SerializedName("request_id")
    var requestId: String? = null

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("error_code")
    var errorCode: Int = 0

    @SerializedName("data")
    var data: ProxyRegistration? = null
}
