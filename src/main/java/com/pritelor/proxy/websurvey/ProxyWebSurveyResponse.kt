package com.pritelor.proxy.websurvey

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The proxy's list of web surveys for the logged-in attendee. data is absent when the call failed;
 * msg and error_code then tell why.
 */
@JsonClass(generateAdapter = true)
data class ProxyWebSurveyResponse(
    val msg: String?,
    val data: Data?,
    @Json(name = "error_code") val errorCode: Int?
) {
    @JsonClass(generateAdapter = true)
    data class Data(
        val surveys: List<Survey>
    ) {
        /**
         * One survey: its title, whether the attendee completed it, and the page that shows it.
         */
        @JsonClass(generateAdapter = true)
        data class Survey(
            val title: String,
            val complete: Boolean,
            val url: String
        )
    }
}
