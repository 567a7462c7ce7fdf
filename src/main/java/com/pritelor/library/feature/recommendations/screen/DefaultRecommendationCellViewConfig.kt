/*
 * Supplies the display options for a recommendation cell by reading them on every access, with
 * nothing cached. The boolean flags come from Theme with a hard-coded default. The cell background
 * is rebuilt from a drawable resource on each read. The two subtype lists are parsed from JSON
 * arrays stored in Settings.
 */
package com.pritelor.library.feature.recommendations.screen

import android.graphics.drawable.Drawable
import com.pritelor.library.feature.recommendations.R
import com.selbero.azimov.Settings
import com.selbero.azimov.model.Theme

class DefaultRecommendationCellViewConfig : RecommendationCellViewConfig {

    /**
     * Venue is the only flag that defaults to false; time, phrase and favorite default to true.
     */
    override val isShowVenue: Boolean
        get() = Theme.getFlag("matches_cell_show_venue", false)

    override val isShowTime: Boolean
        get() = Theme.getFlag("matches_cell_show_time", true)
    
    override val isShowPhrase: Boolean
        get() = Theme.getFlag("matches_cell_show_phrase", true)    

    override val cellDrawable: Drawable?
        get() = Theme.DrawableBuilder.forResource(R.drawable.recommendation_cell).build()
        
    override val isShowFavorite: Boolean
        get() = Theme.getFlag("matches_cell_show_favorite", true) 
        
    /**
     * Each array element is read with optString, so non-string entries become their string form.
     * The default "[]" gives an empty list.
     */
    override val ratingButtonSubtypes: List<String>
        get() = Settings.getJsonArrayWithDefault("CONFIG_recommendation_rating_show_button_for_subtypes", "[]").let {
            val list = mutableListOf<String>()
            for (i in 0 until it.length()) {
                list.add(it.optString(i))
            }
            list 
        }
        
    override val thumbnailSubtypes: List<String>
        get() = Settings.getJsonArrayWithDefault("CONFIG_recommendation_cell_show_thumbnail_for_et_subtypes", "[]").let {
            val list = mutableListOf<String>()
            for (i in 0 until it.length()) {
                list.add(it.optString(i))
            }
            list 
        }        
}
