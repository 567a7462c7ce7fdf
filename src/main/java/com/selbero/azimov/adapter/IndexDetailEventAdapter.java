/*
 * Lists the events belonging to one data object without section headers. matchesDataObject decides
 * each row's layout. When the event name equals the data object's name, the title view is hidden
 * and the time range goes into the time view; otherwise the title is written into the time view
 * and the time range into the title view. bindView finally tags the row container with either the
 * venue serial or the event serial, depending on configuration.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.core.time.TimeComponent;
import com.pritelor.core.time.formatter.EBDateTimeFormatter;
import com.pritelor.core.time.transformer.DateTimeTransformer;
import com.selbero.azimov.R;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.ViewHolder;

import java.time.ZonedDateTime;

import kotlin.Pair;

/**
 * Show the events within a type
 */
public class IndexDetailEventAdapter extends DetailEventAdapter {

    /**
     * The data object
     */
    protected final DataObject dataObject;

    /**
     * Both are created once in the constructor from the app's TimeComponent factories. bindTime
     * uses them only when the hybrid time zone setting is on.
     */
    protected final DateTimeTransformer dateTimeTransformer;
    protected final EBDateTimeFormatter dateTimeFormatter;

    /**
     * Create the index detail event adapter
     *
     * @param context       the context
     * @param dataObject    the data object
     * @param clickListener the click listener
     */
    public IndexDetailEventAdapter(FragmentActivity context,
                                   DataObject dataObject,
                                   View.OnClickListener clickListener) {
        super(context, clickListener);
        showSectionHeader = false;
        this.dataObject = dataObject;
        // Timezone stuff
        TimeComponent timeComponent = Product.getInstance().getAppComponent(TimeComponent.class);
        dateTimeTransformer = timeComponent.getTransformerFactory().create();
        dateTimeFormatter = timeComponent.getFormatterFactory().create();
    }

    /**
     * Does the data object match a string (name)
     *
     * @param match the string to match
     * @return true if there is no data object or name, or if the name matches our data object
     */
    private boolean matchesDataObject(String match) {
        // A null on either side counts as a match, so an adapter built without a data object
        // always uses the plain time layout. For example, a data object named "Keynote" matches an
        // event named "Keynote" but not one named "Workshop".
        return dataObject == null || match == null || match.equals(dataObject.name());
    }

    @Override
    protected void bindTime(Event event, String currentDate, ViewHolder holder) {
        // Format the start/end range
        String timeText;

        if (CONFIG.isEnableHybridTimeZoneSetting()) {
            // The transformer turns the raw start and end into a pair of ZonedDateTime values,
            // start first and end second, and the formatter renders them relative to currentDate.
            Pair<ZonedDateTime, ZonedDateTime> dateRange = dateTimeTransformer.toZonedRange(event.getStartDate(), event.getEndDate());

            timeText = dateTimeFormatter.format(dateRange.getFirst(), dateRange.getSecond(), currentDate);
        } else {
            timeText = Event.formatDates(event.getStartDate(), event.getEndDate(), currentDate);
        }

        // bindTitle applies the same test to its title. On a mismatch the title occupies R.id.A4,
        // so the time is written into R.id.i0 instead of overwriting it.
        TextView txt = (TextView) holder.getView(matchesDataObject(event.name()) ? R.id.A4: R.id.i0);
        setRowText(txt, timeText);

        if (txt != null) {
            txt.setContentDescription(Event.replaceDash(timeText));
        }
    }

    @Override
    protected void bindTitle(ViewHolder holder, String title) {
        TextView txt = (TextView) holder.getView(R.id.i0);
        TextView txtTime = (TextView) holder.getView(R.id.A4);

        boolean matchesDataObject = matchesDataObject(title);
        if (!matchesDataObject) {
            setRowText(txtTime, title);
        }
        setVisible(txt, !matchesDataObject);
    }

    @Override
    protected void bindThumbnail(Context context, ViewHolder holder, String eventTypePictureUrl) {
        boolean thumbnailVisible = CONFIG.isIndexDetailsShowEventRowThumbnail();
        setVisible(holder.getView(R.id.C6), thumbnailVisible);

        if (thumbnailVisible) {
            populateImage((ImageView) holder.getView(R.id.B6), eventTypePictureUrl, ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.EVENT));
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // Both column positions come from Event.getProjection(), so the cursor must follow that
        // projection's column order for getLong to read the right serial.
        if (CONFIG.isIndexScheduleSectionFallthroughToVenue()) {
            long venueSerial = cursor.getLong(Event.getProjection().indexOf("venue.serial"));

            View container = findRowContainer(view);
            container.setTag(venueSerial);
        } else {
            // Otherwise tag the row with the event serial
            long eventSerial = cursor.getLong(Event.getProjection().indexOf("_id"));

            View container = findRowContainer(view);
            container.setTag(eventSerial);
        }
    }
}
