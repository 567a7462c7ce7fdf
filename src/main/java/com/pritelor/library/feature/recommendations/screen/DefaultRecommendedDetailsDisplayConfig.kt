/*
 * Gives the placeholder image and the fallback phrase for the recommendation details view. Both
 * are read from themed resources or Settings.
 */
package com.pritelor.library.feature.recommendations.screen

import android.graphics.drawable.Drawable
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.app.domain.RecommendationDTO
import com.selbero.azimov.Settings
import com.selbero.azimov.model.Theme

class DefaultRecommendedDetailsDisplayConfig : RecommendedDetailsDisplayConfig {

    /**
     * The argument does not affect the result, so every recommendation gets the same drawable.
     */
    override fun getPlaceholderDrawable(recommendation: RecommendationDTO): Drawable? {
        return Theme.DrawableBuilder.forResource(R.drawable.recommendation_placeholder).build()
    }

    /**
     * The result is the same for every recommendation: the settings text, or the bundled default.
     */
    override fun getDefaultPhrase(recommendation: RecommendationDTO): String {
        return Settings.getStringOrDefaultResource("SEMANTICS_recommendation_details_display_default_phrase", R.string.recommendation_details_display_default_phrase)
    }
}
