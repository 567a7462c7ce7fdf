/*
 * Builds the detail section for registration entries by passing the cursor, view and data object
 * to a generic ActionDetailSection bound to RegistrationActionType.
 */
package com.pritelor.registration

import android.database.Cursor
import com.pritelor.actions.integration.view.ActionDetailSection
import com.pritelor.registration.action.RegistrationActionType
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

internal object RegistrationDetailSectionFactory {
    fun createDetailSection(cursor: Cursor, detailsView: DetailsView, dataObject: DataObject): DetailsSection {
        return ActionDetailSection(RegistrationActionType, cursor, detailsView, dataObject)
    }
}
