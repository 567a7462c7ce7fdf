package com.selbero.azimov.factories;

import android.database.Cursor;

import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.controllers.FeedbackValidationController;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.pojo.sections.DataExtensionSection;
import com.selbero.azimov.pojo.sections.FavoriteSection;
import com.selbero.azimov.pojo.sections.FeedbackDataExtensionSection;
import com.selbero.azimov.pojo.sections.FriendScheduleSection;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.pojo.sections.ImageMapSection;
import com.selbero.azimov.pojo.sections.LivePollSection;
import com.selbero.azimov.pojo.sections.LiveStreamSection;
import com.selbero.azimov.pojo.sections.LongHeaderSectionImpl;
import com.selbero.azimov.pojo.sections.MapSection;
import com.selbero.azimov.pojo.sections.NotesSection;
import com.selbero.azimov.pojo.sections.ParentObjSection;
import com.selbero.azimov.pojo.sections.ParticipantsSection;
import com.selbero.azimov.pojo.sections.RelatedSection;
import com.selbero.azimov.pojo.sections.ReminderSection;
import com.selbero.azimov.pojo.sections.ScheduleSection;
import com.selbero.azimov.pojo.sections.ShareMyScheduleSection;
import com.selbero.azimov.pojo.sections.ShareSection;
import com.selbero.azimov.pojo.sections.SponsorSection;
import com.selbero.azimov.pojo.sections.SubEventSection;
import com.selbero.azimov.pojo.sections.SubIndexByGroupSection;
import com.selbero.azimov.pojo.sections.SubIndexSection;
import com.selbero.azimov.pojo.sections.SubVenuesSection;
import com.selbero.azimov.pojo.sections.TagsSection;
import com.selbero.azimov.pojo.sections.TicketsSection;

import kotlin.jvm.functions.Function3;

/**
 * A Factory used to create the sections of a details screen, one for each row of its details
 * display (see {@link DetailsDisplay#queryDetailsDisplays}): the built-in styles, and the styles
 * the feature modules register with the screen component's section provider factory.
 * <p>
 * {@link DetailsSection}
 */
public class DetailsSectionFactory {

    protected final DataObject dataObject;

    protected final DetailsView view;

    protected final DetailScreenComponent component;

    /**
     * The details display row of the section being created.
     */
    protected Cursor cursor;

    public DetailsSectionFactory(DataObject dataObject, DetailsView view, DetailScreenComponent component) {
        this.dataObject = dataObject;
        this.view = view;
        this.component = component;
    }

    /**
     * Create the section of the details display row the cursor is on (column 2 is its style); null
     * when the style has no section.
     */
    public DetailsSection createSection(Cursor c) {
        this.cursor = c;
        String styleName = c.getString(2);

        // a style registered by a module wins over the built-in one
        if (styleName != null) {
            Function3<Cursor, DetailsView, DataObject, DetailsSection> provider =
                    component.getSectionProviderFactory().getSectionProvider(styleName);
            if (provider != null) {
                return provider.invoke(c, view, dataObject);
            }
        }

        DetailsDisplay.EStyle style = component.createDisplayStyle(styleName).getStyle();
        return createSection(style);
    }

    /**
     * Create the built-in section of a style, for the current row; null when the style has none.
     */
    protected DetailsSection createSection(DetailsDisplay.EStyle style) {
        switch (style) {
            case HEADER:
            case HEADER_WIDE:
            case HEADER_CENTERED_TITLE:
                return new HeaderSectionImpl(cursor, view, dataObject);
            case HEADER_LONGBREATHED_TITLE_AND_CATEGORY:
                return new LongHeaderSectionImpl(cursor, view, dataObject);
            case ADD_FAVORITE:
                return new FavoriteSection(cursor, view, dataObject);
            case VENUE_MAP:
            case VENUE:
                return new MapSection(cursor, view, dataObject);
            case SUBVENUES_MAP:
                return new ImageMapSection(cursor, view, dataObject);
            case SCHEDULE:
                return new ScheduleSection(cursor, view, dataObject);
            case SUBINDEX_BY_GROUP:
                return new SubIndexByGroupSection(cursor, view, dataObject);
            case SUBINDEX_COMBINED:
                return new SubIndexSection(cursor, view, dataObject);
            case SUBVENUES:
                return new SubVenuesSection(cursor, view, dataObject);
            case SUBEVENTS:
                return new SubEventSection(cursor, view, dataObject);
            case PARTICIPANTS:
                return new ParticipantsSection(cursor, view, dataObject);
            case PARENT_OBJS:
                return new ParentObjSection(cursor, view, dataObject);
            case RELATED:
                return new RelatedSection(cursor, view, dataObject);
            case SPONSORS:
                return new SponsorSection(cursor, view, dataObject);
            case NOTES:
                return new NotesSection(cursor, view, dataObject);
            case SHARE:
                return new ShareSection(cursor, view, dataObject);
            case FEEDBACK:
                return new FeedbackDataExtensionSection(cursor, view, dataObject, new FeedbackValidationController());
            case SHARE_MY_SCHEDULE:
                return new ShareMyScheduleSection(cursor, view, dataObject);
            case ACTION_TICKETS:
                return new TicketsSection(cursor, view, dataObject);
            case SESSION_LIVE:
            case SESSION_LIVE_STREAM:
                return new LiveStreamSection(cursor, view, dataObject);
            case SESSION_LIVE_POLLS:
                return new LivePollSection(cursor, view, dataObject);
            case ADD_TAG:
            case TAGS:
                return new TagsSection(cursor, view, dataObject);
            case ADD_REMINDER:
                return new ReminderSection(cursor, view, dataObject);
            case FRIEND_SCHEDULE:
                return new FriendScheduleSection(cursor, view, dataObject);
            case CUSTOM:
                // a custom style is only shown by a registered provider
                return null;
            default:
                // the data extension rows: texts, links, actions, shares, media...
                return new DataExtensionSection(cursor, view, dataObject);
        }
    }
}
