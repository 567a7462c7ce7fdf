/*
 * Defines the closed set of filter intents for the MVI flow: loading, initializing for an optional
 * filter id, updating a value or state at an index, applying and resetting.
 */
package com.pritelor.library.feature.filters.view.intent

import com.pritelor.mvi.intent.MviIntent

sealed class MviFilterIntent : MviIntent {

    // Intents of the same concrete class are considered equal
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Comparing classes makes any comparison with null false, since other?.javaClass is then
        // null.
        return javaClass == other?.javaClass
    }

    /**
     * Hashing the class keeps hashCode consistent with the class-based equals above.
     */
    override fun hashCode(): Int = javaClass.hashCode()

    object Loading : MviFilterIntent()

    data class Initialize(val filterId: String?) : MviFilterIntent()

    data class Update(val index: Int, val filterValue: Any) : MviFilterIntent()

    data class UpdateState(val index: Int, val newState: Any) : MviFilterIntent()

    object Apply : MviFilterIntent()

    object Reset : MviFilterIntent()
}
