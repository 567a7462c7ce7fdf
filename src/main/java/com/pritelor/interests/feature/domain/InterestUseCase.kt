/*
 * Toggles an interest between interested and not interested, stores it, reports it to analytics
 * and optionally submits it for sync. updateToNextValue returns a cold flow that runs on each
 * collection. It emits the new interest only when the repository stored it and emits the unchanged
 * input otherwise. Any other status passes through with no side effects. Tracking and sync run
 * only after the emission.
 */
package com.pritelor.interests.feature.domain

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.interests.feature.InterestConfig
import com.pritelor.interests.feature.data.Interest
import com.pritelor.interests.feature.data.InterestStatus
import com.pritelor.interests.feature.data.InterestsRepository
import com.pritelor.interests.feature.data.asDataObject
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.pojo.FavoriteTrackEvent
import com.selbero.azimov.pojo.FavoriteTrackEventV2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

open class InterestUseCase(
    private val interestConfig: InterestConfig,
    private val interestsRepository: InterestsRepository,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase,
    private val toDataObject: (ObjectIdentifier) -> DataObject? = { it.asDataObject() }
) {

    // Sends both event versions with the same data object and flag. It returns without tracking
    // when the identifier maps to no data object or the status is neither of the two values.
    protected open fun trackStatusChange(newInterest: Interest) {
        val dataObject = toDataObject(newInterest.objectIdentifier) ?: return

        val shouldTrack = when (newInterest.status) {
            InterestStatus.Interested -> true
            InterestStatus.NotInterested -> false
            else -> return
        }

        analyticsTrackUseCase.trackEvent(
            FavoriteTrackEvent(
                dataObject,
                shouldTrack
            )
        ) { it }

        analyticsTrackUseCase.trackEvent(
            FavoriteTrackEventV2(
                dataObject,
                shouldTrack
            )
        ) { it }
    }

    open suspend fun updateToNextValue(interest: Interest): Flow<Interest> = flow {
        // Example: Interested becomes NotInterested and the reverse; any other status gives null.
        val newStatus = when (interest.status) {
            InterestStatus.Interested -> InterestStatus.NotInterested
            InterestStatus.NotInterested -> InterestStatus.Interested
            else -> null
        }

        if (newStatus == null) {
            emit(interest)
            return@flow
        }

        val newInterest = interest.copy(status = newStatus)

        val persisted = interestsRepository.setInterest(newInterest)

        // A failed write re-emits the original interest and skips tracking and sync.
        if (!persisted) {
            emit(interest)
            return@flow
        }

        emit(newInterest)
        // Runs after emit returns, so the collector has handled the new value before tracking
        // starts.
        trackStatusChange(newInterest)

        // The submit result is not checked; the emitted value stays the new interest even if the
        // submit fails.
        if (interestConfig.isSyncEnabled()) {
            interestsRepository.submitInterest(newInterest)
        }
    }
}
