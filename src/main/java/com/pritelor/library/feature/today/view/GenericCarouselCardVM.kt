/*
 * Data class, so the adapter's content check compares all five fields.
 */
package com.pritelor.library.feature.today.view

data class GenericCarouselCardVM(
    override val id: Any,
    val header: String,
    val body: String,
    val action: String,
    val intent: TodayViewIntent
) : CarouselCardVM
