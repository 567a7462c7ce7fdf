/*
 * Wraps one callback-based proxy request in an Observable: each subscription builds and runs a new
 * GET request, parses the answer with Moshi, emits one PersonalTimeDTO per entry and then
 * completes. Subscribing again repeats the request.
 */
package com.pritelor.personaltimes.app.data

import com.pritelor.personaltimes.app.domain.GetPersonalTimesUseCase
import com.pritelor.personaltimes.app.domain.PersonalTimeDTO
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.data.ProxyAPIRequestFactory
import com.pritelor.proxy.data.ProxyEndpoint
import com.pritelor.proxy.personaltimes.ProxyPersonalTimesResponseJsonAdapter
import com.selbero.azimov.services.Sync
import com.selbero.azimov.util.DateUtil
import com.squareup.moshi.Moshi
import io.reactivex.Observable

/**
 * Reads the signed-in attendee's personal times from the proxy's personal_time endpoint (GET, with
 * the SSO id and token, as the proxy meetings are read). A failed request or an error answer ends
 * the stream with [PersonalTimesApiException].
 */
open class DefaultGetPersonalTimesUseCase(
    private val config: ProxyConfig = ProxyConfig()
) : GetPersonalTimesUseCase {

    override fun getPersonalTimes(): Observable<PersonalTimeDTO> {
        return Observable.create<PersonalTimeDTO> { emitter ->
            val request = ProxyAPIRequestFactory(config = config).createRequest(ProxyEndpoint.PERSONAL_TIMES)
            request.get()
            // The SSO id and token are read when the Observable is subscribed, not when the use
            // case is built.
            request.withParams(hashMapOf<String, Any>("sso_id" to Sync.getExternalUserId(), "sso_token" to Sync.getExternalToken()))
            request.withListener { success, result, _ ->
                try {
                    // No result body gives a null response, which is then handled as an error.
                    val response = result?.let { ProxyPersonalTimesResponseJsonAdapter(Moshi.Builder().build()).fromJson(it) }
                    // A failed request, an unreadable answer or any error code all end the stream;
                    // the answer's message, if there is one, becomes the exception message.
                    if (!success || response == null || response.errorCode != null) {
                        // tryOnError does not throw when the subscriber has already disposed.
                        emitter.tryOnError(PersonalTimesApiException(response?.msg))
                        return@withListener
                    }
                    // A missing data or list completes the stream with no items.
                    response.data?.personalTimes?.forEach {
                        emitter.onNext(
                            PersonalTimeDTO(
                                it.id, it.name, it.description, it.location,
                                DateUtil.parseIso8601(it.startTime), DateUtil.parseIso8601(it.endTime)
                            )
                        )
                    }
                    emitter.onComplete()
                } catch (e: Exception) {
                    // Any exception in the listener ends the stream with the same exception type,
                    // after whatever items were already emitted.
                    emitter.tryOnError(PersonalTimesApiException(e.message))
                }
            }
            // The request runs only after its listener is set.
            request.run()
        }
    }
}
