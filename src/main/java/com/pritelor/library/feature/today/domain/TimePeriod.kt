package com.pritelor.library.feature.today.domain

/**
 * The part of the day that the greeting and its image follow.
 */
enum class TimePeriod {
    Morning,
    Afternoon,
    Evening,
}
