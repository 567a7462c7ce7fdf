package com.pritelor.library.feature.today.domain

import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.model.ScheduleSessionItem

/**
 * One card of the Today carousel.
 */
sealed interface CarouselCard

/**
 * Asks a signed-out user to sign in.
 */
data class LoginCarouselCard(
    val header: String,
    val body: String,
    val actionText: String,
) : CarouselCard

/**
 * Opens the schedule; always the last card for a signed-in user.
 */
data class ScheduleCarouselCard(
    val header: String,
    val body: String,
    val actionText: String,
) : CarouselCard

/**
 * A session of the user's agenda that is on now or next.
 */
data class SessionCarouselCard(val session: ScheduleSessionItem) : CarouselCard

/**
 * Any other temporal item (meeting...) that is on now or next; shown by the transformer
 * registered for its object type.
 */
data class TemporalCarouselCard(val item: TemporalScheduleItem) : CarouselCard
