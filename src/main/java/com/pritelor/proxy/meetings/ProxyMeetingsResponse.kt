package com.pritelor.proxy.meetings

import com.google.gson.annotations.SerializedName

/**
 * Maps the meetings API response to this data class. Note: order of the fields, the naming and the group is NOT important.
 * The only requirement is using the #SerializedName annotation which accepts the JSON key. Do not use your own key or the parsing will fail.
 *
 * @property requestId The user request id.
 * @property message The response message.
 * @property errorCode The error code, if any.
 */
class ProxyMeetingsResponse {

    /**
     * Private fields are still filled by Gson through reflection. They are only not read outside
     * this class.
     */
    @SerializedName("request_id")
    private val requestId: String? = null

    @SerializedName("msg")
    public val message: String? = null

    @SerializedName("data")
    public val data: Data? = null

    /**
     * Any non-null value makes the parser return no meetings.
     */
    @SerializedName("error_code")
    public val errorCode: Int? = null

    /**
     * Every field is a nullable val that defaults to null. Gson sets them by reflection, and keys
     * missing from the JSON stay null.
     */
    public class Data {
        @SerializedName("meetings")
        public val meetings: Array<Meeting>? = null

        public class Meeting {

            // basic string data
            @SerializedName("id")
            val id: String? = null

            @SerializedName("name")
            val name: String? = null

            /**
             * The parser reads this with DateUtil.parseIso8601, and end_time the same way.
             */
            @SerializedName("start_time")
            val startTime: String? = null

            @SerializedName("end_time")
            val endTime: String? = null

            /**
             * Lowercased and looked up in the configured status mapping.
             */
            @SerializedName("status")
            val status: String? = null

            /**
             * The parser requires this for every meeting.
             */
            @SerializedName("location")
            val location: Location? = null

            @SerializedName("type")
            private val type: String? = null

            @SerializedName("description")
            val description: String? = null

            /**
             * The list item uses this as a drawable resource name, and it takes precedence over
             * the configured default.
             */
            @SerializedName("picture")
            val picture: String? = null

            // a single nullable field for organizer
            @SerializedName("organizer")
            val organizer: Person? = null

            // a sequence for participants
            @SerializedName("participants")
            val participants: Array<Person>? = null

            @SerializedName("data_extensions")
            val dataExtensions: List<DataExtension>? = null

            public class Location {
                @SerializedName("id")
                private val id: String? = null

                @SerializedName("name")
                val name: String? = null
            }

            /**
             * Used for both the organizer and the participants. Only name, title and company are
             * read.
             */
            public class Person {
                // the ID
                @SerializedName("id")
                private val id: String? = null

                @SerializedName("name")
                val name: String? = null

                @SerializedName("title")
                val title: String? = null

                @SerializedName("company")
                val company: String? = null

                @SerializedName("description")
                private val description: String? = null

                @SerializedName("email")
                private val email: String? = null

                @SerializedName("website")
                private val website: String? = null

                @SerializedName("picture")
                private val picture: String? = null
            }

            public class DataExtension {
                @SerializedName("key")
                val key: String? = null

                @SerializedName("value")
                val value: String? = null

                @SerializedName("title")
                val title: String? = null

                @SerializedName("subtitle")
                val subtitle: String? = null

                @SerializedName("picture_url")
                val pictureUrl: String? = null
            }
        }
    }
}
