package com.selbero.azimov.interfaces;

import android.view.Menu;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;

import java.util.List;

/**
 * Builds and holds the sections of a details screen.
 */
public interface DetailsController {

    DataObject getDataObject();

    HeaderSectionImpl getHeaderSection();

    /**
     * Create the sections of the details display.
     */
    void createSections();

    void refreshSections();

    void destroySections();

    void prepareMenu(Menu menu);

    String getDetailsType();

    List<DetailsSection> getSections();
}
