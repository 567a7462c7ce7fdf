/*
 * Recovers a typed envelope from a Retrofit Response for four reply types, and every method
 * repeats one pattern. If the reply has a body, it is returned as is. Otherwise the error body is
 * decoded with the converter that the injected Retrofit instance would use for a success, so error
 * JSON maps onto the same fields. That decoding runs on Dispatchers.IO.
 */
package com.pritelor.proxy.retrofit

import com.pritelor.proxy.meeting.ProxyMeetingResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response
import retrofit2.Retrofit

// Returns the response body, or else the error body converted by Retrofit (null if that fails).
class DefaultErrorResponseParser(private val retrofit: Retrofit) : ErrorResponseParser {

    /**
     * body() is null for non-2xx replies and for successes without content, where errorBody() is
     * also null and the result is null.
     */
    override suspend fun parseRegistrationGetErrorResponse(
        response: Response<ProxyRegistrationGetResponse>
    ) =
        response.body() ?: withContext(Dispatchers.IO) {
            // Catching Throwable turns malformed JSON or a failed stream read into a null result
            // instead of an exception for the caller.
            try {
                // Converting reads the error body's one-shot stream, so it cannot be read again
                // once this runs.
                response.errorBody()?.let {
                    // The empty annotation array adds no per-call annotations to the converter
                    // lookup, so only the class token picks the target type.
                    retrofit.responseBodyConverter<ProxyRegistrationGetResponse>(
                        ProxyRegistrationGetResponse::class.java,
                        arrayOfNulls(0)
                    ).convert(it)
                }
            } catch (_: Throwable) {
                null
            }
        }

    /**
     * Same pattern for the drop-and-swap reply; the inferred return type is nullable, matching the
     * interface.
     */
    override suspend fun parseRegistrationErrorDropSwapResponse(
        response: Response<ProxyRegistrationDropSwapResponse>
    ) =
        response.body() ?: withContext(Dispatchers.IO) {
            try {
                response.errorBody()?.let {
                    retrofit.responseBodyConverter<ProxyRegistrationDropSwapResponse>(
                        ProxyRegistrationDropSwapResponse::class.java,
                        arrayOfNulls(0)
                    ).convert(it)
                }
            } catch (_: Throwable) {
                null
            }
        }

    /**
     * Same pattern for meetings, again with an inferred nullable return type.
     */
    override suspend fun parseMeetingsErrorResponse(
        response: Response<ProxyMeetingResponse>
    ) =
        response.body() ?: withContext(Dispatchers.IO) {
            try {
                response.errorBody()?.let {
                    retrofit.responseBodyConverter<ProxyMeetingResponse>(
                        ProxyMeetingResponse::class.java,
                        arrayOfNulls(0)
                    ).convert(it)
                }
            } catch (_: Throwable) {
                null
            }
        }

    /**
     * Declares its nullable return type explicitly, while the other three methods infer the same
     * kind of type.
     */
    override suspend fun parseRegistrationErrorResponse(response: Response<ProxyRegistrationResponse>): ProxyRegistrationResponse? =
        response.body() ?: withContext(Dispatchers.IO) {
            try {
                response.errorBody()?.let {
                    retrofit.responseBodyConverter<ProxyRegistrationResponse>(
                        ProxyRegistrationResponse::class.java,
                        arrayOfNulls(0)
                    ).convert(it)
                }
            } catch (_: Throwable) {
                null
            }
        }
}
