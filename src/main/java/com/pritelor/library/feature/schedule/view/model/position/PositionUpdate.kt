/*
 * Pairs a target position with whether moving to it should scroll smoothly.
 */
package com.pritelor.library.feature.schedule.view.model.position

data class PositionUpdate<P : PositionViewModel>(
    val position: P,
    val smoothScroll: Boolean,
)
