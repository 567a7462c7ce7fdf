/*
 * Reports whether favorite sync is enabled by asking the provider, by default the shared
 * FavoriteSyncApi instance, on every call.
 */
package com.pritelor.interests.feature

import com.selbero.azimov.services.FavoriteSyncApi

open class InterestConfig(
    private val favoriteSyncApiProvider: () -> FavoriteSyncApi = { FavoriteSyncApi.getInstance() }
) {
    open fun isSyncEnabled(): Boolean = favoriteSyncApiProvider().isConfigEnabled
}
