package com.pritelor.interests.feature.data

/**
 * A status of interests that can be persisted or synced
 */
enum class InterestStatus {
    Interested,
    NotInterested,
    Locked,
    CannotBeInterested
}
