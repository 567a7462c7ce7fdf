/*
 * Sends a BotQuery and streams back the service's responses.
 */
package com.pritelor.library.feature.bot.data

import io.reactivex.Flowable

interface BotApiService {
    fun query(query: BotQuery): Flowable<BotApiServiceResponse>
}
