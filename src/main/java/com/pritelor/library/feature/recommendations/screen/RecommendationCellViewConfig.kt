/*
 * Declares the display options a recommendation cell reads: visibility flags, a background
 * drawable and two subtype lists.
 */
package com.pritelor.library.feature.recommendations.screen

import android.graphics.drawable.Drawable

interface RecommendationCellViewConfig {
    val isShowVenue : Boolean

    val isShowTime : Boolean

    val isShowPhrase : Boolean

    val cellDrawable : Drawable?

    val isShowFavorite: Boolean
    
    val ratingButtonSubtypes: List<String>
    
    val thumbnailSubtypes: List<String>
}
