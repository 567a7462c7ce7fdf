/*
 * Repository outcome: Success flags an empty result, and Error carries an optional cause.
 */
package com.pritelor.multievent.data

sealed class EventRepositoryResult {
    data class Success(val empty: Boolean) : EventRepositoryResult()
    data class Error(val cause: Throwable? = null) : EventRepositoryResult()
}
