package com.pritelor.mvi.intent

/**
 * An intent sent from the view to an [com.pritelor.mvi.model.MviViewModel].
 */
interface MviIntent
