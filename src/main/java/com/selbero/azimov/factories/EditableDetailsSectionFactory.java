package com.selbero.azimov.factories;

import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.pojo.sections.EditableDataExtensionSection;
import com.selbero.azimov.pojo.sections.EditableHeaderSection;

/**
 * Creates the sections of a details screen being edited (the user's profile): an editable header
 * and editable data extension rows; the other styles are not shown while editing.
 */
public class EditableDetailsSectionFactory extends DetailsSectionFactory {

    public EditableDetailsSectionFactory(DataObject dataObject, DetailsView view, DetailScreenComponent component) {
        super(dataObject, view, component);
    }

    @Override
    protected DetailsSection createSection(DetailsDisplay.EStyle style) {
        switch (style) {
            case HEADER:
            case HEADER_WIDE:
            case HEADER_CENTERED_TITLE:
            case HEADER_LONGBREATHED_TITLE_AND_CATEGORY:
                return new EditableHeaderSection(cursor, view, dataObject);
            case PROFILE:
            case QUESTION:
            case SINGLE_LINE:
            case MULTILINE_TEXT:
            case DEFAULT:
                return new EditableDataExtensionSection(cursor, view, dataObject);
            default:
                return null;
        }
    }
}
