/*
 * Contract for a detail screen component. It extends ScreenComponent with detail-specific
 * factories for controllers, display styles, section factories and section providers.
 */
package com.pritelor.detail

import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.factories.DetailsSectionFactory
import com.selbero.azimov.interfaces.DetailsController
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.DetailsDisplay

interface DetailScreenComponent: ScreenComponent {
    /**
     * May return null, although the default component never does.
     */
    fun createDetailsController(view: DetailsView): DetailsController?
    fun createDisplayStyle(style: String): DetailsDisplay.DisplayStyle
    fun createDetailsSectionFactory(
        dataObject: DataObject,
        view: DetailsView
    ): DetailsSectionFactory
    fun getSectionProviderFactory(): DetailSectionProviderFactory
}
