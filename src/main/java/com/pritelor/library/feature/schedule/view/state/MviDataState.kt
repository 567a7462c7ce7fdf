/*
 * Common shape of a screen state: a loading flag, an optional error and optional data of type VM.
 */
package com.pritelor.library.feature.schedule.view.state

import com.pritelor.mvi.model.MviState

interface MviDataState<VM: Any> : MviState {
    val isLoading: Boolean
    val error: Throwable?
    val data: VM?
}
