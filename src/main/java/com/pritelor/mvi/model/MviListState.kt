package com.pritelor.mvi.model

/**
 * The state of a list screen: loading flag, items, error and a list position to restore (null when
 * there is none).
 */
interface MviListState<VM> : MviState {
    val loading: Boolean
    val data: List<VM>
    val error: Throwable?
    val position: Int?
}
