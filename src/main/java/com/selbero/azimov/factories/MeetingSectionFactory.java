/*
 * Picks meeting-specific section classes for the header, show-more description and schedule styles
 * of a details screen, and leaves every other style to the parent DetailsSectionFactory.
 */
package com.selbero.azimov.factories;

import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.pojo.sections.MeetingDescription;
import com.selbero.azimov.pojo.sections.MeetingHeaderSection;
import com.selbero.azimov.pojo.sections.MeetingSchedule;

/**
 * A Factory used to create sections
 * <p>
 * {@link DetailsSection}
 * <p>
 * {@link DetailsSectionFactory}
 */
public class MeetingSectionFactory extends DetailsSectionFactory {

    /**
     * Constructor
     *
     * @param object      the data object
     * @param detailsView the {@link DetailsView}
     * @param component   DetailScreenComponent
     */
    public MeetingSectionFactory(DataObject object, DetailsView detailsView, DetailScreenComponent component) {
        super(object, detailsView, component);
    }


    /**
     * Each meeting section gets the cursor, view and data object held by the parent factory. Any
     * style not listed here falls through to super.createSection, so shared section kinds stay the
     * parent's choice.
     */
    @Override
    protected DetailsSection createSection(DetailsDisplay.EStyle style) {
        switch (style) {
            case HEADER:
                return new MeetingHeaderSection(this.cursor, this.view, this.dataObject);

            case DESCRIPTION_SHOW_MORE:
                return new MeetingDescription(this.cursor, this.view, this.dataObject);

            case SCHEDULE:
                return new MeetingSchedule(this.cursor, this.view, this.dataObject);

            default:
                return super.createSection(style);
        }
    }
}
