package com.pritelor.library.feature.today.data

import kotlinx.coroutines.flow.Flow

/**
 * Exposes today's image data as a Flow of results: cached data, network data, or an error with an
 * optional cause.
 */
interface TodayImageStore {
    fun get(): Flow<Result>
    sealed class Result {
        data class Cached(val data: TodayImageResponse.Data) : Result()
        data class Network(val data: TodayImageResponse.Data) : Result()
        data class Error(val reason: Throwable? = null) : Result()
    }
}
