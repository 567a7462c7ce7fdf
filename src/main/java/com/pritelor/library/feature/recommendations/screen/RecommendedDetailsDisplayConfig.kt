/*
 * Declares the per-recommendation placeholder image and default phrase for the details view; both
 * may be null.
 */
package com.pritelor.library.feature.recommendations.screen

import android.graphics.drawable.Drawable
import com.pritelor.library.feature.recommendations.app.domain.RecommendationDTO

interface RecommendedDetailsDisplayConfig {

    fun getPlaceholderDrawable(recommendation: RecommendationDTO) : Drawable?

    fun getDefaultPhrase(recommendation: RecommendationDTO) : String?
}
