package com.pritelor.library.feature.recommendations.screen.view.model

import com.selbero.azimov.model.DataObject

/**
 * Creates a View Model giving data to display a Recommendation Adapter Item
 */
open class MatchCell(dataObject: DataObject, val text: String?, val objectName: String? = null, val detail: String? = null) : AbsMatch(dataObject) {

    /**
     * Every cell reports type CELL and weight 2, whatever its data object or text.
     */
    override fun getType(): MatchViewModel.MatchType {
            return MatchViewModel.MatchType.CELL
        }

    override fun getWeight(): Int {
            return 2
        }
}
