/*
 * Turns a proxy server JSON response into Meeting objects and appends the user's personal times,
 * converted to Meetings, after them. parseObject combines two Observables: one decodes the
 * response with Gson and composes a text description for each meeting, and the other maps
 * PersonalTimeDTOs from the personal times use case. It concatenates the two and blocks until both
 * complete. Labels and status wording come from mConfig, and a failure in either source yields
 * null instead of a partial list.
 */
package com.pritelor.proxy.personaltimes

import com.pritelor.core.model.Product
import com.pritelor.personaltimes.app.PersonalTimesAppComponent
import com.pritelor.personaltimes.app.domain.PersonalTimeDTO
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.meetings.ProxyMeetingParser
import com.pritelor.proxy.meetings.ProxyMeetingsResponse
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.selbero.azimov.model.Meeting
import com.selbero.azimov.util.DateUtil
import com.selbero.azimov.util.Log
import io.reactivex.Observable
import org.json.JSONObject
import java.util.Locale

open class ProxyMeetingsPTParser(config: ProxyConfig = ProxyConfig()) : ProxyMeetingParser(config) {
    /**
     * Resolved on first use, which happens inside parseObject, not at construction.
     */
    private val personalTimesComponent: PersonalTimesAppComponent by lazy {
        Product.getInstance().getAppComponent(PersonalTimesAppComponent::class.java)
    }

    /**
     * This is a getter, so each access builds a fresh chain from the use case.
     */
    private val personalTimeMeetings: Observable<Meeting>
        get() = personalTimesComponent
            .personalTimesUseCase
            .getPersonalTimes().map {
                toMeeting(it)
            }

    override fun parseObject(obj: JSONObject?): List<Meeting>? {
        val proxyMeetings = parseMeetingsObservable(obj)
        val personalTimes = personalTimeMeetings
        return try {
            // concat subscribes to personal times only after the proxy meetings complete, so proxy
            // meetings come first in the list; this call blocks the calling thread.
            Observable.concat(proxyMeetings, personalTimes).toList().blockingGet()
        } catch (e: Throwable) {
            Log.verbose("ProxyMeetingsPTParser", e.toString())
            // An error from either source, including a server error code, discards the whole
            // result.
            null
        }
    }

    protected open fun parseMeetingsObservable(obj: JSONObject?): Observable<Meeting> {
        return Observable.create {
            val gson = Gson()
            val proxyMeetingsResponse = try {
                // Only JsonIOException is caught here; any other exception thrown inside create is
                // delivered as a stream error and ends as null from parseObject.
                gson.fromJson(obj.toString(), ProxyMeetingsResponse::class.java)
            } catch (e: JsonIOException) {
                Log.verbose("ProxyMeetingsPTParser", "parseObject: ${e.message}")
                null
            }
            // A non-null errorCode ends the stream with an error and emits no meetings, even if
            // data is present.
            if (proxyMeetingsResponse?.errorCode != null) {
                it.onError(
                    Exception(
                        "parseObject: Error returned from server. Error code: ${proxyMeetingsResponse.errorCode} Message: ${proxyMeetingsResponse?.message}"
                    )
                )
                return@create
            }
            // If the response, data or meetings list is missing, the stream completes with no
            // meetings.
            proxyMeetingsResponse?.data?.meetings?.forEach { proxyMeetingDTO ->
                val meeting = Meeting(proxyMeetingDTO.id)
                meeting.setName(proxyMeetingDTO.name)
                meeting.startTime = DateUtil.parseIso8601(proxyMeetingDTO.startTime)
                meeting.endTime = DateUtil.parseIso8601(proxyMeetingDTO.endTime)
                meeting.topRightImage = proxyMeetingDTO.picture
                meeting.location = proxyMeetingDTO.location?.name
                // A null or blank description starts empty; a real one is followed by a blank line
                // before the next section.
                val desc = StringBuilder(proxyMeetingDTO.description?.takeIf { it.isNotBlank() } ?: "")
                if (desc.isNotEmpty()) {
                    desc.append("\n")
                    desc.append("\n")
                }
                var statusMessage = ""
                val statusMapping = mConfig.meetingStatusMapping
                if (statusMapping != null) {
                    // The lowercased status is used as the key, falling back to the raw status:
                    // status Confirmed looks up confirmed, and if the mapping lacks that key the
                    // text Confirmed is shown.
                    statusMessage = statusMapping.optString(
                        proxyMeetingDTO.status?.lowercase(Locale.ROOT),
                        proxyMeetingDTO.status
                    )
                }

                // Without a mapping in config, statusMessage stays empty and no status section is
                // added.
                if (statusMessage.isNotBlank()) {
                    desc.append(mConfig.meetingStatusTitle)
                    desc.append("\n")
                    desc.append(statusMessage)
                }
                // Each later section starts with a blank line, so with no description and no
                // status the text begins with two newlines.
                proxyMeetingDTO?.organizer?.let { organizer ->
                    desc.append("\n")
                    desc.append("\n")
                    desc.append(mConfig.meetingOrganizerTitle)
                    desc.append("\n")
                    desc.append(organizer.name)
                    if (organizer.title?.isNotBlank() == true) {
                        // Title and company are appended only when non-blank: name N, title T and
                        // company C give the line N, T - C.
                        desc.append(", ")
                        desc.append(organizer.title)
                    }
                    if (organizer.company?.isNotBlank() == true) {
                        desc.append(" - ")
                        desc.append(organizer.company)
                    }
                }
                proxyMeetingDTO?.participants
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { participants ->
                        desc.append("\n")
                        desc.append("\n")
                        desc.append(mConfig.meetingParticipantsTitle)
                        desc.append("\n")
                        participants.forEachIndexed { index, participant ->
                            desc.append(participant.name)
                            if (participant.title?.isNotBlank() == true) {
                                desc.append(", ")
                                desc.append(participant.title)
                            }
                            if (participant.company?.isNotBlank() == true) {
                                desc.append(" - ")
                                desc.append(participant.company)
                            }
                            // A newline goes only between participants, so the last line has no
                            // trailing break.
                            if (index < participants.size - 1)
                                desc.append("\n")
                        }
                    }

                meeting.description = desc.toString()

                it.onNext(meeting)
            }
            it.onComplete()
        }
    }

    protected open fun toMeeting(personalTimeDTO: PersonalTimeDTO): Meeting {
        val meeting = Meeting(personalTimeDTO.id)
        meeting.setName(personalTimeDTO.name)
        meeting.startTime = personalTimeDTO.startTime
        meeting.endTime = personalTimeDTO.endTime
        meeting.location = personalTimeDTO.location
        // Only personal-time meetings get this extension set; parseMeetingsObservable sets none.
        meeting.addExtension("meeting_type", "personal_time", null, null, null)
        // Times and location are copied directly with no DateUtil parsing and no status, organizer
        // or participant sections; description Notes becomes Notes plus a blank line, and a blank
        // one becomes empty.
        val desc = StringBuilder(personalTimeDTO.description.takeUnless { it.isNullOrBlank() } ?: "")
        if (desc.isNotEmpty()) {
            desc.append("\n")
            desc.append("\n")
        }
        meeting.description = desc.toString()
        return meeting
    }
}
