package com.pritelor.library.feature.today.view

import com.pritelor.library.feature.today.data.ImageAsset

/**
 * Today Header: Greeting, Image, Horizontal Carousel
 */
data class TodayHeaderVM(val greeting: String? = null,
                                  val backgroundImage: List<ImageAsset>? = null,
                                  val cards: List<CarouselCardVM> = emptyList())
