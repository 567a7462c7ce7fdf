/*
 * Launches refreshEvents on the repository in the given scope without awaiting it.
 */
@file:JvmName("EventRepositoryKt")

package com.pritelor.multievent.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun EventRepository.clearEvents(scope: CoroutineScope) {
    scope.launch {
        refreshEvents()
    }
}
