/*
 * Implements a registration service backed by a remote proxy API. Each operation checks login
 * state on the provider, builds an API client, sends a request body built by the transformer, and
 * turns the response back into Registration objects. Network failures, unsuccessful HTTP statuses,
 * bodies carrying an errorCode and bodies without data all become RemoteRegistrationException,
 * while a missing login becomes AuthenticationRegistrationException. Error messages come first
 * from a configured mapping keyed by error code, then from the server's message, then from the
 * HTTP status message.
 */
package com.pritelor.proxy.registration

import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import com.pritelor.proxy.retrofit.ProxyApiServiceProvider
import com.pritelor.registration.api.AuthenticationRegistrationException
import com.pritelor.registration.api.ConflictingRegistrations
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationService
import com.pritelor.registration.api.RegistrationStatus
import com.pritelor.registration.api.RemoteRegistrationException

/**
 * Every dependency has a default, so the service can be built with no arguments; the default
 * provider has logging enabled.
 */
class ProxyRegistrationService(
    private val proxyConfig: ProxyConfig = ProxyConfig(),
    private val proxyServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider(
        loggingEnabled = true
    ),
    private val transformer: ProxyRegistrationTransformer = ProxyRegistrationTransformer()
) : RegistrationService {

    /**
     * The getter runs on every read, so a change to the dropswap setting changes the advertised
     * set without rebuilding the service; ConflictResolution is included only when that setting is
     * on.
     */
    override val capabilities: Set<RegistrationService.Capability>
        get() = if (proxyConfig.isRegistrationDropswapEnabled()) setOf(
            RegistrationService.Capability.ActiveOnly,
            RegistrationService.Capability.Authenticated,
            RegistrationService.Capability.WaitListing,
            RegistrationService.Capability.ConflictResolution
        )
        else setOf(
            RegistrationService.Capability.ActiveOnly,
            RegistrationService.Capability.Authenticated,
            RegistrationService.Capability.WaitListing
        )

    override suspend fun fetchRegistrations(): List<Registration> {
        if (!proxyServiceProvider.isAuthenticated) throw AuthenticationRegistrationException(
            message = "User is not logged in")

        val info = proxyServiceProvider.configInfo
        val api = proxyServiceProvider.createProxyApi()
        // Any failure thrown by the call is wrapped, with the original kept as the cause.
        val response = try {
            api.getRegistrations(info.version, info.eventCode, info.ssoId, info.ssoToken)

        } catch (t: Throwable) {
            throw RemoteRegistrationException(message = "Exception when calling remote registrations", cause = t)
        }

        // A 2xx response still counts as a failure when its body carries an errorCode.
        if (!response.isSuccessful || response.body()?.errorCode != null)
            // The parsed error may be null, which is why every access to it is a safe call; with a
            // null error the mapping lookup uses the key "null".
            proxyServiceProvider.errorResponseParser.parseRegistrationGetErrorResponse(response).let {
                // Prefer a configured message for the error code, then the server's message
                val message = proxyConfig.registrationErrorMapping?.optString(it?.errorCode.toString())
                    ?.takeIf { it.isNotEmpty() } ?: it?.msg ?: response.message()
                // For example, a mapping of "1001" to "Session full" turns errorCode 1001 into
                // that message. An empty mapped value falls through to the server's msg.
                throw RemoteRegistrationException(
                    response.code(), it?.errorCode?.toString(), null, message
                )
            }

        // A body without a registrations list is an error rather than an empty result, but an
        // empty list maps to an empty result.
        val data = response.body()?.data?.registrations
            ?: throw RemoteRegistrationException(message = "No data in registration response body")

        return data.map { transformer.toRegistration(it) }
    }

    override suspend fun register(registration: Registration): Registration {
        val info = proxyServiceProvider.configInfo
        if (!proxyServiceProvider.isAuthenticated) throw AuthenticationRegistrationException(
            registration = registration, message = "User is not logged in")

        val api = proxyServiceProvider.createProxyApi()
        val regData =  transformer.toRequestData(registration)
        val body = ProxyRegistrationRequest(info.ssoId, info.ssoToken, regData )
        // Only Registered sends "register"; every other status sends "cancel".
        val action = when(registration.status) {
        RegistrationStatus.Registered -> "register"
        else -> "cancel"
    }
        val response = try {
            api.putRegistration(info.version, info.eventCode, action, body)

        } catch (t: Throwable) {
            throw RemoteRegistrationException(
                registration = registration, message = "Exception when calling remote registrations",
                cause = t)
        }

        if (!response.isSuccessful || response.body()?.errorCode != null)
            // Uses a different parser from the one in fetchRegistrations, but the same message
            // fallback order.
            proxyServiceProvider.errorResponseParser.parseRegistrationErrorResponse(response).let {
                val message = proxyConfig.registrationErrorMapping?.optString(it?.errorCode.toString())
                    ?.takeIf { it.isNotEmpty() } ?: it?.msg ?: response.message()
                throw RemoteRegistrationException(
                    response.code(), it?.errorCode?.toString(),
                    registration = registration, message = message )
            }

        val data = response.body()?.data
            ?: throw RemoteRegistrationException(
                registration = registration, message = "No data in registration response body")

        // Returns the registration as the server reports it, not the one passed in.
        return transformer.toRegistration(data)
    }

    override suspend fun resolveConflicts(registrations: ConflictingRegistrations): List<Registration> {
        val info = proxyServiceProvider.configInfo
        val addReg = registrations.add
        val removeReg = registrations.remove

        if (!proxyServiceProvider.isAuthenticated)
            // first() throws NoSuchElementException when the add list is empty.
            throw AuthenticationRegistrationException(
                registration = addReg.first(), message = "User is not logged in")

        val api = proxyServiceProvider.createProxyApi()
        // Both lists go into a single drop-swap payload, so the adds and removals travel in one
        // request.
        val regData = transformer.toDropSwapData(addReg, removeReg)
        val body = ProxyRegistrationDropSwapRequest(info.ssoId, info.ssoToken, regData)

        val response = try {
            api.dropAndSwapRegistrations(info.version, info.eventCode, body)
        } catch (t: Throwable) {
            throw RemoteRegistrationException(
                registration = addReg.first(), message = "Exception when calling remote registrations", cause = t
            )
        }

        if (!response.isSuccessful || response.body()?.errorCode != null)
            proxyServiceProvider.errorResponseParser.parseRegistrationErrorDropSwapResponse(response).let {
                val message = proxyConfig.registrationErrorMapping?.optString(it?.errorCode.toString())
                    ?.takeIf { it.isNotEmpty() } ?: it?.msg ?: response.message()
                throw RemoteRegistrationException(
                    response.code(), it?.errorCode?.toString(),
                    registration = addReg.first(), message = message )
            }

        val data = response.body()?.data
            ?: throw RemoteRegistrationException(
                registration = addReg.first(), message = "No data in registration response body")

        // Added entries come first and removed ones after them. For example, one added and two
        // removed give three registrations in that order.
        return data.added.plus(data.removed).map { transformer.toRegistration(it) }
    }
}
