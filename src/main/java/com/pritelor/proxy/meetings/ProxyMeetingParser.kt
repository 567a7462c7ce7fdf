package com.pritelor.proxy.meetings

import com.pritelor.proxy.config.ProxyConfig
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.selbero.azimov.interfaces.MeetingParser
import com.selbero.azimov.model.Meeting
import com.selbero.azimov.util.DateUtil
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * An instance of [com.selbero.azimov.interfaces.MeetingParser] capable of parsing JSONObject responses
 * from the meetings endpoint.
 *
 * Parser maps the meeting status through the mapping in the configuration, if available.
 */
open class ProxyMeetingParser(val mConfig: ProxyConfig = ProxyConfig()) :
    MeetingParser {

    companion object {
        /**
         * One Gson instance is shared by all parsers and created on first use. Gson instances can
         * be shared across threads.
         */
        private val gsonLazy = lazy { Gson() }

        private val gson get() = gsonLazy.value
    }

    /**
     * Parses the response object and map the data in the app equivalents.
     */
    override fun parseObject(jsonObject: JSONObject?): List<Meeting>? {
        // Set return values
        val meetings = ArrayList<Meeting>()

        // try to parse the result
        val response = try {
            // A null jsonObject becomes the text "null", which Gson maps to a null response. Only
            // JsonIOException becomes an empty result; other parse exceptions reach the caller.
            gson.fromJson(jsonObject.toString(), ProxyMeetingsResponse::class.java)
        } catch (jsonEx: JsonIOException) {
            null
        }

        // check the status
        if (response?.errorCode != null) {
            // the server returned an error, so there is nothing to parse
        } else {
            // Any non-null error code discards the data, even when meetings are present. A null
            // response or missing meetings also gives an empty list.
            response?.data?.meetings?.forEach { eachMeetingData ->
                // create the app meeting
                val meeting = Meeting(eachMeetingData.id)

                // direct mappings
                meeting.setName(eachMeetingData.name)
                meeting.startTime = DateUtil.parseIso8601(eachMeetingData.startTime)
                meeting.endTime = DateUtil.parseIso8601(eachMeetingData.endTime)
                meeting.topRightImage = eachMeetingData.picture
                // Every meeting must have a location. A meeting without one throws and stops the
                // whole parse.
                meeting.location = eachMeetingData.location!!.name

                meeting.description = buildDescription(eachMeetingData)
                addDataExtensions(meeting, eachMeetingData)

                // add the meeting
                meetings.add(meeting)
            }
        }
        // return the list with the parsed meetings.
        return meetings
    }

    /**
     * Build the description data for a single meeting.
     *
     * - Adds the status info
     * - Adds the organizer info
     * - Adds participants info
     *
     * @param meeting The meeting
     * @return The meeting description.
     */
    protected open fun buildDescription(meeting: ProxyMeetingsResponse.Data.Meeting): String {
        // start with the meeting's own description, if any
        val builder = if (!meeting.description.isNullOrBlank()) {
            StringBuilder(meeting.description)
        } else {
            StringBuilder()
        }

        // add new lines
        if (builder.isNotEmpty()) {
            // A blank line separates the meeting's own text from the sections that follow, but
            // only when there is text.
            builder.append('\n').append('\n')
        }

        // add meeting status
        val mappedStatus = mConfig.meetingStatusMapping?.optString(
            meeting.status!!.lowercase(Locale.US),
            meeting.status
        ) ?: ""
        // Status is shown only when a mapping is configured, and then status must be non-null. The
        // key is lowercased with Locale.US, and an unmapped status falls back to the raw value.
        // For example, "Accepted" with {"accepted": "Confirmed"} gives "Confirmed", while
        // "Pending" stays "Pending".
        if (mappedStatus.isNotBlank()) {
            builder.append(mConfig.meetingStatusTitle)
            builder.append('\n').append(mappedStatus)
        }


        // add organizer info
        meeting.organizer?.let { organizer ->
            builder.append('\n').append('\n')
            builder.append(mConfig.meetingOrganizerTitle)

            builder.append('\n').append(organizer.name)

            // Blank titles and companies are skipped, giving "name, title - company" or just
            // "name".
            organizer.title?.takeIf { it.isNotBlank() }?.let { title ->
                builder.append(", ").append(title)
            }

            organizer.company?.takeIf { it.isNotBlank() }?.let { company ->
                builder.append(" - ").append(company)
            }
        }

        // add participants
        val participants = meeting.participants
        if (!participants.isNullOrEmpty()) {
            builder.append('\n').append('\n')
            builder.append(mConfig.meetingParticipantsTitle)
            builder.append('\n')
            participants.forEachIndexed { index, participant ->
                builder.append(participant.name)

                participant.title?.takeIf { it.isNotBlank() }?.let { title ->
                    builder.append(", ").append(title)
                }

                participant.company?.takeIf { it.isNotBlank() }?.let { company ->
                    builder.append(" - ").append(company)
                }

                // Newlines go only between participants, so the text never ends with one.
                if (index < participants.size - 1) {
                    builder.append('\n')
                }
            }
        }

        return builder.toString()
    }

    /**
     * Add the data extensions.
     *
     * @param target The target meeting
     * @param meeting The complete meeting data from the response.
     */
    open protected fun addDataExtensions(
        target: Meeting,
        meeting: ProxyMeetingsResponse.Data.Meeting
    ) {
        meeting.dataExtensions?.forEach { eachExtension ->
            target.addExtension(
                eachExtension.key,
                eachExtension.value,
                eachExtension.title,
                eachExtension.subtitle,
                eachExtension.pictureUrl
            );
        }
    }

    /**
     * Array responses are not supported; always returns null.
     */
    override fun parseArray(array: JSONArray?): List<Meeting>? {
        return null
    }
}
