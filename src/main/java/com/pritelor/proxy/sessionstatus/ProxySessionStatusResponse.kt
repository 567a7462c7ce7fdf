package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Response for the session status API.
 */
@JsonClass(generateAdapter = true)
data class ProxySessionStatusResponse(
    /** Status message. */
    val msg: String,

    /** Error code. */
    @Json(name = "error_code")
    val errorCode: Int?,

    /** Data payload, if any. */
    val data: Data?,
) {
    /** Data payload. */
    @JsonClass(generateAdapter = true)
    data class Data(
        /** List of entry statuses. */
        val session_status: List<SessionStatus>,
    ) {
        /** Details for a single entry. */
        @JsonClass(generateAdapter = true)
        data class SessionStatus(
            /** Original serial of the entry. */
            @Json(name = "object_id")
            val originalSerial: String,

            /** Status for entry. */
            val status: String,
        )
    }
}
