package com.pritelor.proxy.meeting

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Represents the entire response object from the proxy API for meeting requests.
 */
@JsonClass(generateAdapter = true)
data class ProxyMeetingResponse(
    val msg: String?,
    val data: Data?,
    @Json(name = "error_code")
    val errorCode: Int?
) {

    /**
     * Represents the "data" portion of the response which contains the actual meeting list.
     */
    @JsonClass(generateAdapter = true)
    data class Data(val meetings: List<Meeting>) {

        /**
         * Represents the information of a single meeting.
         */
        @JsonClass(generateAdapter = true)
        data class Meeting(
            val id: String,
            val name: String,
            @Json(name = "start_time")
            val startTime: String,
            @Json(name = "end_time")
            val endTime: String,
            val status: String?,
            val location: Location?,
            val type: String?,
            val description: String?,
            val picture: String?,
            val organizer: Person?,
            val participants: List<Person>?,
            @Json(name = "data_extensions")
            val dataExtensions: List<DataExtension>? = null
        ) {

            /**
             * Represents the information about the[meeting]'s location, the id may be null.
             */
            @JsonClass(generateAdapter = true)
            data class Location(
                val id: String?,
                val name: String
            )

            /**
             * Represents the information about a person taking part in a meeting,
             * the id may be null.
             */
            @JsonClass(generateAdapter = true)
            data class Person(
                val id: String?,
                val name: String,
                val title: String?,
                val company: String?,
                val description: String?,
                val email: String?,
                val website: String?,
                val picture: String?
            )

            /**
             * Custom key/value fields attached to a meeting.
             */
            @JsonClass(generateAdapter = true)
            data class DataExtension(
                val key: String,
                val value: String? = null,
                val title: String? = null,
                val subtitle: String? = null,
                @Json(name = "picture_url")
                val pictureUrl: String? = null
            )
        }
    }
}
