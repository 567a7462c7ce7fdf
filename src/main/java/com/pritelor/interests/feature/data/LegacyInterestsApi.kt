/*
 * Submits an interest by running a full favorite sync through the legacy services, not by sending
 * the single interest, and reports success as a Boolean. Both services are fetched through
 * provider lambdas on each call, so tests can pass in replacements.
 */
package com.pritelor.interests.feature.data

import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.FavoriteSyncApi
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

open class LegacyInterestsApi(
    private val attendeeApiProvider: () -> AttendeeApi = { AttendeeApi.getInstance() },
    private val faveSyncApiProvider: () -> FavoriteSyncApi = { FavoriteSyncApi.getInstance() }
) : InterestsApi {

    open suspend fun syncAll(): Boolean {
        val isLoggedIn = attendeeApiProvider().isLoggedIn

        // With no logged-in attendee the sync is skipped and false is returned.
        if (!isLoggedIn) return false

        // Suspends until the sync listener calls back; a null result counts as false, like an
        // explicit false.
        return suspendCoroutine {
            faveSyncApiProvider().sync(object : OnFinishListener {
                override fun onFinish(result: Boolean?) {
                    it.resume(result == true)
                }
            })
        }
    }

    override suspend fun submitInterest(interest: Interest): Boolean {
        return syncAll()
    }

}
