/*
 * Builds a contact-me request for the proxy and exposes the network call as an RxJava Observable.
 * contactMe nests the reason in ContactMeInterestData, wraps that in ProxyContactMeData, and puts
 * it with the SSO credentials in ProxySubmitContactMeRequest. Observable.create defers the call
 * until subscription, so each subscriber launches its own coroutine on the injected scope. That
 * coroutine emits one ContactMeResult and then completes, or passes on the exception thrown by the
 * call.
 */
package com.pritelor.proxy.contactme

import com.pritelor.contactme.ContactMeResult
import com.pritelor.contactme.data.ContactMeService
import com.pritelor.proxy.contactme.data.ContactMeInterestData
import com.pritelor.proxy.contactme.data.ProxyContactMeData
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeRequest
import com.pritelor.proxy.retrofit.ProxyApiServiceProvider
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ProxyContactMeService constructor(
    private val apiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider(),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default + Job())
) : ContactMeService {

    override fun contactMe(
        objId: String,
        subtype: String?,
        contactMeReason: String?,
        eventCode: String,
        ssoId: String,
        ssoToken: String
    ): Observable<ContactMeResult> {
        // A null subtype is sent as an empty string, while a null reason stays null inside the
        // interest data.
        val contactMeData = ProxyContactMeData(
            objectId = objId,
            subtype = subtype ?: "",
            interestdata = ContactMeInterestData(contactMeReason)
        )
        val contactMeRequest = ProxySubmitContactMeRequest(
            ssoId = ssoId,
            ssoToken = ssoToken,
            data = contactMeData
        )
        return Observable.create { emitter ->
            coroutineScope.launch {
                // A refused request (the proxy's error interceptor throws) goes to the subscriber;
                // it must not fail this service's scope, so the call is not run as a child async.
                val result = try {
                    apiServiceProvider.createProxyApi().submitContactMe(contactMeRequest, eventCode)
                } catch (e: Exception) {
                    // tryOnError is used so that an error arriving after the subscriber has
                    // disposed is not reported as undeliverable; the return ends the coroutine
                    // without emitting a result.
                    emitter.tryOnError(e)
                    return@launch
                }
                // The proxy reports a successful submission with the literal "Success"
                val success = result.body()?.requestSuccess == "Success"
                // A missing body or any other value yields ContactMeResult(false), so for example
                // "success" in lowercase counts as a failure.
                emitter.onNext(ContactMeResult(success))
                emitter.onComplete()
            }
        }
    }
}
