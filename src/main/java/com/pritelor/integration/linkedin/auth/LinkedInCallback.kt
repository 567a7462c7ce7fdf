package com.pritelor.integration.linkedin.auth

import com.github.scribejava.core.oauth.OAuth20Service

/**
 * Receives the outcome of a LinkedIn login.
 */
typealias LinkedInCallback = (LoginResult) -> Unit

/**
 * The OAuth state the login expects back on the redirect. scribejava 8 keeps no state on the
 * service and the authorization URL is built without one, so none is expected.
 */
internal val OAuth20Service.state: String?
    get() = null
