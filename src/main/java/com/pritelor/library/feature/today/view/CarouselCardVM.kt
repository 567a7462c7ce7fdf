/*
 * Carousel card model, whose id tells the adapter's diff which cards match.
 */
package com.pritelor.library.feature.today.view

interface CarouselCardVM {
    val id: Any
}
