/*
 * Supplies the meetings framework with a parser, an object response type and a GET request to the
 * meetings endpoint that carries the external user's id and token. createApiRequest builds a new
 * config and request factory on every call. It reads the credentials through two open getters, so
 * a subclass can replace them.
 */
package com.pritelor.proxy.meetings

import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.data.ProxyAPIRequestFactory
import com.pritelor.proxy.data.ProxyEndpoint
import com.selbero.azimov.interfaces.MeetingAdapter
import com.selbero.azimov.interfaces.MeetingParser
import com.selbero.azimov.services.ApiRequest
import com.selbero.azimov.services.MeetingsApi
import com.selbero.azimov.services.Sync

/**
 * Implementation of [com.selbero.azimov.interfaces.MeetingAdapter]. Used by the
 * framework when handling meetings.
 */
open class ProxyMeetingAdapter : MeetingAdapter {

    /**
     * Returns the [MeetingParser]
     */
    override fun createMeetingParser(): MeetingParser {
        return ProxyMeetingParser()
    }

    /**
     * Return the response type.
     */
    override fun getResponseType(): MeetingsApi.ResponseType {
        return MeetingsApi.ResponseType.OBJECT
    }

    override fun createApiRequest(): ApiRequest {
        val config = ProxyConfig()
        val factory = ProxyAPIRequestFactory(config = config)
        val params = HashMap<String, Any>()
        // Both values are read at the moment the request is built, so each request carries the
        // credentials that Sync holds at that time.
        params["sso_id"] = getExterUserId()
        params["sso_token"] = getExterToken()
        val request = factory.createRequest(ProxyEndpoint.MEETINGS)
        request.get()
        request.withParams(params)
        return request
    }

    /**
     * Open so a subclass can supply other credentials without changing createApiRequest.
     */
    open fun getExterUserId(): String {
        return Sync.getExternalUserId()
    }
    open fun getExterToken(): String {
        return Sync.getExternalToken()
    }
}
