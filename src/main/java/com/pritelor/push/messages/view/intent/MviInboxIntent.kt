package com.pritelor.push.messages.view.intent

import com.pritelor.mvi.intent.MviIntent

/**
 * Load is equal to every other Load, while UpdateListPosition, as a data class, generates its own
 * equality that also compares position.
 */
sealed class MviInboxIntent : MviIntent {

    // Intents without state are equal when they are of the same subclass.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return javaClass == other?.javaClass
    }

    override fun hashCode(): Int = javaClass.hashCode()

    class Load() : MviInboxIntent()

    data class UpdateListPosition(val position: Int? = null) : MviInboxIntent()
}
