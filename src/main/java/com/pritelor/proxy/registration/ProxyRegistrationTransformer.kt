/*
 * Converts between the app's Registration objects and the proxy service's request and response
 * shapes. Outgoing conversions build an Event from the registration's identifier id as a Long and
 * copy its originalSerial, typeCode and detailsDisplayType into request payloads, using an empty
 * string wherever one of these is null. Incoming conversion turns a proxy record back into a
 * session-typed identifier and a status.
 */
package com.pritelor.proxy.registration

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import com.pritelor.proxy.registration.response.ProxyRegistration
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationStatus
import com.selbero.azimov.model.Event

class ProxyRegistrationTransformer {
    /**
     * Builds the payload for a single-registration request. Data declares type and subtype as
     * nullable, but this path always fills them, using an empty string when the Event property is
     * null.
     */
    fun toRequestData(registration: Registration): ProxyRegistrationRequest.Data {
        val model = Event(registration.objectIdentifier.id.toLong())
        return ProxyRegistrationRequest.Data(
                objectId = model.originalSerial ?: "",
                type = model.typeCode ?: "",
                subtype = model.detailsDisplayType ?: "",
        )
    }

    fun toDropSwapData(add: List<Registration>, remove: List<Registration>): ProxyRegistrationDropSwapRequest.Data {
        return ProxyRegistrationDropSwapRequest.Data(
           add = add.toItems(),
           remove = remove.toItems()
        )
    }

    fun toRegistration(proxyRegistration: ProxyRegistration): Registration {
        val identifier = ObjectIdentifier(
            ObjectType("session"),
            Event.findSerial(proxyRegistration.objectId).toString()
        )

        // Matching is exact and case-sensitive, so "Alternate" counts as Registered and
        // "Cancelled" as NotRegistered. Any other text, such as lowercase "registered", gives a
        // null status.
        val status = when(proxyRegistration.status) {
            "Registered" -> RegistrationStatus.Registered
            "Waitlisted" -> RegistrationStatus.WaitListed
            "Invited" -> RegistrationStatus.Invited
            "Alternate" -> RegistrationStatus.Registered
            "Cancelled" -> RegistrationStatus.NotRegistered
            else -> null
        }

        return Registration(
            identifier,
            status
        )
    }

    private fun List<Registration>.toItems(): List<ProxyRegistrationDropSwapRequest.Item> {
        return map { reg ->
            val model = Event(reg.objectIdentifier.id.toLong())
            reg.let {
                ProxyRegistrationDropSwapRequest.Item(
                    objectId = model.originalSerial ?: "",
                    type = model.typeCode ?: "",
                    subtype = model.detailsDisplayType ?: "",
                )
            }
        }
    }
}
