/*
 * Reply envelope for listing registrations: request id, message, error code and a nested data
 * object holding the array of records.
 */
package com.pritelor.proxy.registrations.response

import com.google.gson.annotations.SerializedName

class ProxyRegistrationGetResponse {

    @SerializedName("request_id")
    var requestId: String? = null

    @SerializedName("msg")
    var msg: String? = null

    /**
     * Non-null with a default of 0, so a payload without error_code reads the same as one carrying
     * an explicit 0.
     */
    @SerializedName("error_code")
    var errorCode: Int = 0

    @SerializedName("data")
    var data: Data? = null

    class Data {

        @SerializedName("registrations")
        var registrations: Array<ProxyRegistration>? = null
    }
}
