/*
 * A suspending contract that sends favorite items with a serial and an auth string and returns a
 * ProxyFavsResponse.
 */
package com.pritelor.proxy.favs

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse

interface FavoriteSyncService {

    suspend fun syncFavorites(
        serial: String,
        auth: String,
        items: List<ProxyFavsItem>
    ): ProxyFavsResponse
}
