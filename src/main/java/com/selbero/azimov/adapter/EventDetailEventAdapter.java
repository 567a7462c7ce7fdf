package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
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
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.DetailsUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewHolder;

import java.time.ZonedDateTime;

import kotlin.Pair;

/**
 * Adapter for the list of events shown inside event details
 */
public class EventDetailEventAdapter extends DetailEventAdapter {

    /**
     * Effective flag, not the requested one: setVenueMode forces it off when event rows are
     * configured to show the time only. It picks layout C2 and turns on venue row binding.
     */
    private boolean venueMode;


    protected final DateTimeTransformer dateTimeTransformer;
    protected final EBDateTimeFormatter dateTimeFormatter;

    /**
     * Create the event detail event adapter
     *
     * @param context the context
     * @param clickListener the click listener
     */
    public EventDetailEventAdapter(FragmentActivity context, View.OnClickListener clickListener) {
        super(context, clickListener);

        // event details don't have these sections
        showSectionHeader = false;

        // Timezone stuff
        TimeComponent timeComponent = Product.getInstance().getAppComponent(TimeComponent.class);
        // Created once per adapter, but only used when the hybrid time zone setting is on.
        dateTimeTransformer = timeComponent.getTransformerFactory().create();
        dateTimeFormatter = timeComponent.getFormatterFactory().create();
    }

    @Override
    protected void bindTime(Event event, String currentDate, ViewHolder holder) {
        // Format the start/end range
        String timeText;

        // With the hybrid setting, start and end are first turned into a zoned pair and formatted
        // together. Otherwise the Event formatter is used. Both paths get currentDate.
        if (CONFIG.isEnableHybridTimeZoneSetting()) {
            Pair<ZonedDateTime, ZonedDateTime> dateRange = dateTimeTransformer.toZonedRange(event.getStartDate(), event.getEndDate());

            timeText = dateTimeFormatter.format(dateRange.getFirst(), dateRange.getSecond(), currentDate);
        } else {
            timeText = Event.formatDates(event.getStartDate(), event.getEndDate(), currentDate);
        }

        // setRowText is reached even when the layout lacks R.id.A4, so only the content
        // description needs the null check.
        TextView txt = (TextView)holder.getView(R.id.A4);
        setRowText(txt, timeText);
        if (txt != null) {
            // The content description gets the Event.replaceDash form of the text rather than the
            // displayed string.
            txt.setContentDescription(Event.replaceDash(timeText));
        }
    }

    @Override
    protected void bindTitle(ViewHolder holder, String title) {
        // R.id.i0 is always hidden here. R.id.D3 is hidden only outside venue mode, so in layout
        // C2 it keeps its layout state.
        setVisible(holder.getView(R.id.i0), false);

        if (!venueMode) {
            setVisible(holder.getView(R.id.D3), false);
        }
    }

    @Override
    protected void bindSubtitle(Restrictions.EventRestrictionStatus limit, ViewHolder holder, Context context, String subtitle, String location, String locationPictureUrl) {
        // R.id.i6 is always hidden. The location is bound only in venue mode, and an empty
        // location hides the whole R.id.N7 row.
        setVisible(holder.getView(R.id.i6), false);

        // Bind the venue
        if (venueMode) {
            if (!TextUtils.isEmpty(location)) {
                TextView locationTxt = (TextView) holder.getView(R.id.Q7);
                setRowText(locationTxt, location);

                if (CONFIG.isShowVenueRowThumbnail()) {
                    populateImage((AzimovImageView) holder.getView(R.id.P7), locationPictureUrl, ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.VENUE));
                }

                applySecondaryTextColor(locationTxt, context, true);
            } else {
                setVisible(holder.getView(R.id.N7), false);
            }
        }
    }

    /**
     * Get the venue mode
     * <br/>
     * This dictates whether the venue row is shown
     *
     * @return the venue mode
     */
    public boolean getVenueMode() {
        return venueMode;
    }

    /**
     * Set the venue mode
     * <br/>
     * Setting this to true shows the venue row, unless event rows are configured to show the time only
     *
     * @param venueMode set to true to enable venue mode
     */
    public void setVenueMode(boolean venueMode) {
        // getVenueMode returns false after setVenueMode(true) if the time-only config is on.
        this.venueMode = venueMode && !CONFIG.isEventDetailsScheduleEventShowTimeOnly();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Super binds first, so clearing the click handler afterwards overrides anything super set
        // on R.id.e0. The layout must contain that view.
        super.bindView(view, context, cursor);

        // The row itself isn't clickable
        View border = view.findViewById(R.id.e0);
        border.setOnClickListener(null);
        border.setClickable(false);

        // If the venue is visible, bind the venue row
        if (venueMode) {
            View venueRow = view.findViewById(R.id.N7);
            TextView venueName = view.findViewById(R.id.Q7);

            DetailsUtil.setSecondaryTextColor(venueName);

            Drawable background = getRowBackground(context);
            if (null != background) {
                Reflect.setBackground(venueRow, background);
            }

            // The column index comes from Event's projection, so the cursor must use that
            // projection and include "venue.serial".
            long venueSerial = cursor.getLong(Event.getProjection().indexOf("venue.serial"));

            // The click listener receives this Long serial through the venue row's tag.
            venueRow.setTag(venueSerial);

            // Bind the favorite view of the row
            FavoriteView favoriteView = view.findViewById(R.id.O7);
            DataObject venue = new Venue(venueSerial);
            venue.name();
            favoriteView.bind(venue, "", activity, CONFIG.isEnableFavoriteSeparatorFor("venue"));

            // Only the venue row is clickable in venue mode; the main row was made unclickable
            // above.
            venueRow.setOnClickListener(clickListener);
            venueRow.setClickable(true);
        }
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        // Toggling venue mode changes which layout rows created afterwards use.
        return venueMode ? R.layout.C2 : super.getLayoutId(cursor);
    }

}
