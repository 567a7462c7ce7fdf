package com.pritelor.mvi.model

/**
 * A full view state, rendered as a whole by the view.
 */
interface MviState
