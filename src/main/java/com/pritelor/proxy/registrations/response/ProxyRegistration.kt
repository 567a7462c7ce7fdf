/*
 * A single registration record decoded from JSON, where every field is nullable and starts as
 * null, so any key missing from the payload just stays null.
 */
package com.pritelor.proxy.registrations.response

import com.google.gson.annotations.SerializedName

class ProxyRegistration {
    @SerializedName("object_id")
    var objectId: String? = null

    @SerializedName("status")
    var status: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("subtype")
    var subtype: String? = null

    @SerializedName("timestamp")
    var timestamp: String? = null
}
