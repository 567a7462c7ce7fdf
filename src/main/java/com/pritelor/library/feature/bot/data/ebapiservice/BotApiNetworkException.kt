/*
 * Runtime exception for bot API network failures, with an optional message and cause.
 */
package com.pritelor.library.feature.bot.data.ebapiservice

class BotApiNetworkException(message: String? = null, reason: Throwable? = null) :
        RuntimeException(message, reason)
