package com.pritelor.library.feature.meetings.api

/**
 * Thrown by a [MeetingService] when the meetings could not be fetched.
 */
open class RemoteMeetingException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
