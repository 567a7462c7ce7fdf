package com.pritelor.library.feature.recommendations.screen

import com.pritelor.library.feature.recommendations.screen.view.model.BannerHeaderViewModel

/**
 * Declares the instructions title and the lookup of an optional banner header by content type.
 */
interface RecommendationsHeaderConfig {
    val instructionsTitle: String?

    fun getBannerHeader(type: String?): BannerHeaderViewModel?
}
