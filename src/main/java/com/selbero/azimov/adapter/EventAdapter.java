/*
 * Binds each row of an event cursor to a list row view: title, time, subtitle, thumbnail, favorite
 * control, registration badge, reminder button, ticket area, media links, share count and optional
 * section headers. bindView reads every needed column through Event.getProjection() indexes, works
 * out the restriction status, accent color and venue text, then calls the protected bind* steps in
 * a fixed order. Some steps depend on earlier ones: the restriction status drives the click
 * listener, favorite and subtitle, and bindRegistration can leave a drawable in a view tag for
 * bindImageTag to use. Section headers are decided by moving the shared cursor to the previous row
 * and comparing values, then moving it back. Behaviour flags are plain fields set through the
 * setters before the list is bound, and many steps also check CONFIG switches.
 */
package com.selbero.azimov.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.API;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.time.TimeComponent;
import com.pritelor.core.time.formatter.EBDateTimeFormatter;
import com.pritelor.core.time.transformer.DateTimeTransformer;
import com.pritelor.multievent.data.EventDTO;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.factories.DetailTicketViewFactory;
import com.selbero.azimov.factories.ScheduleTicketViewFactory;
import com.selbero.azimov.fragments.ReminderDialog_F;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.TicketApi;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.TicketView;
import com.selbero.azimov.view.ViewHolder;

import java.time.ZonedDateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.Pair;

/**
 * Cursor-backed row adapter for event lists; subclasses can change section keys, venue display and
 * the individual bind steps through the protected hooks.
 */
public class EventAdapter extends RowAdapter {
    /**
     * Used together with dateTransformer only when the hybrid time zone setting is on; otherwise
     * bindTime formats through Event's static helpers.
     */
    protected final EBDateTimeFormatter dateFormatter;
    protected final DateTimeTransformer dateTransformer;
    /**
     * Projection index of the top-right image column; indexOf gives -1 when the column is absent,
     * and bindView only reads it when it is above 0.
     */
    protected int topRightImageIndex;
    protected boolean showFavorites = true;
    /**
     * True when any one of three schedule options (favorite separator, left image, category color)
     * is on; passed to every bound FavoriteView.
     */
    protected boolean favoriteEnabled;
    protected boolean sectionByName = false;
    protected boolean sectionByDate = false;
    protected boolean useNameColumn = false;
    protected boolean showSectionHeader = false;
    protected boolean agendaEnabled = false;
    /**
     * When false, the share count is hidden even if it is above zero.
     */
    protected boolean showPosition = true;
    /**
     * Chooses Event.formatDates over formatDateWithTimeZone in bindTime, unless the hybrid time
     * zone option overrides both.
     */
    protected boolean compactTime = false;
    /**
     * Text for the single header above the first row; null or empty falls back to the search event
     * header from SEMANTICS.
     */
    protected String sectionTitle = null;
    /**
     * One loader shared by every row; newView, getView and bindView each notify it at their stage
     * of the adapter cycle.
     */
    private DeferredPopulateThumbnailAdapter thumbnailLoader = new DeferredPopulateThumbnailAdapter();

    /**
     * Set on rows whose allowed status is disabled in place of the normal click listener, so a tap
     * asks about registering instead of opening the event.
     */
    public View.OnClickListener disabledRowClickListener = v -> this.showConfirmDialog(v);

    /**
     * Reads the top-right image index and favorite setting once, so later configuration changes
     * are not seen by an adapter that already exists.
     */
    public EventAdapter(FragmentActivity activity, Cursor cursor, View.OnClickListener clickListener) {
        super(activity, cursor, clickListener);
        this.activity = activity;
        this.topRightImageIndex = Event.getProjection().indexOf("event.top_right_image_url");
        this.favoriteEnabled = CONFIG.isEnableFavoriteSeparatorFor("event")
                || CONFIG.isEnableEventLeftImageInSchedule()
                || CONFIG.isEnableCategoryColorInSchedule();
        TimeComponent timeComponent = Product.getInstance().getAppComponent(TimeComponent.class);
        dateTransformer = timeComponent.getTransformerFactory().create();
        dateFormatter = timeComponent.getFormatterFactory().create();
    }

    /**
     * Opens the reminder dialog for one event, passing its serial under "event_serial"; if the
     * activity is finishing, nothing is shown, which keeps a fragment from being added to an
     * activity that is closing.
     */
    public static void openReminderDialog(FragmentActivity activity, long eventSerial) {
        ReminderDialog_F instance = new ReminderDialog_F();
        Bundle bundle = new Bundle();
        bundle.putLong("event_serial", eventSerial);
        instance.setArguments(bundle);
        if (!activity.isFinishing()) {
            instance.show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Returns the button with id F2 inside the group, or creates a 35 dp square one, adds it and
     * gives it that id, so repeated binds of a recycled row reuse a single button.
     */
    private ImageButton getOrCreateImageButton(ViewGroup viewGroup) {
        ImageButton imageButton = viewGroup.findViewById(R.id.F2);
        if (imageButton == null) {
            ImageButton newButton = new ImageButton(this.activity);
            int dpToPx = Util.dpToPx(35);
            newButton.setBackgroundResource(android.R.drawable.list_selector_background);
            newButton.setPadding(0, 0, 0, 0);
            newButton.setLayoutParams(new FrameLayout.LayoutParams(dpToPx, dpToPx));
            newButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            newButton.setId(R.id.F2);
            viewGroup.addView(newButton);
            imageButton = newButton;
        }
        return imageButton;
    }

    /**
     * Maps a row tag to an id: Integer and Long tags are widened to long, an Event tag gives its
     * serial, and a null or any other tag gives -1.
     */
    public static long getItemIdFromTag(View view) {
        Object tag = view.getTag();
        if (tag != null) {
            if (tag instanceof Integer) {
                return (long) ((Integer) tag).intValue();
            }
            return tag instanceof Long ? ((Long) tag).longValue() : tag instanceof Event ? ((Event) tag).getSerial() : -1L;
        }
        return -1L;
    }

    /**
     * Runs from a posted callback, after the frame has been laid out. With no API URL or no ticket
     * status for the serial it falls back in this order: a link button for a non-empty tickets
     * URL, hiding the frame when favorited-subevent highlighting is off, a ticket icon for
     * collapsible events, or else it leaves the frame unchanged.
     */
    private void bindTicketArea(String originalSerial, FrameLayout frameLayout, ViewHolder viewHolder, String ticketsUrl, final Event event) {
        if (TextUtils.isEmpty(API.getApiUrl()) || TicketApi.getInstance().getStatus(originalSerial) == null) {
            if (!TextUtils.isEmpty(ticketsUrl)) {
                frameLayout.post(() -> bindLinkButton(frameLayout, ticketsUrl));
                return;
            } else if (!CONFIG.isEnableDetailsSubeventHighlightFavorited()) {
                setVisible(frameLayout, false);
                return;
            } else if (event.isCollapsible()) {
                frameLayout.post(() -> bindTicketIcon(frameLayout));
                return;
            } else {
                return;
            }
        }
        // A known ticket status shows a TicketView, created once per holder and cached under l7 so
        // recycled rows do not stack extra views in the frame.
        setVisible(frameLayout, true);
        View view = viewHolder.getView(R.id.l7);
        if (view == null) {
            view = new TicketView(this.activity);
            viewHolder.setView(R.id.l7, view);
            frameLayout.addView(view);
        }
        TicketView ticketView = (TicketView) view;
        // The factory picks the details or the schedule look according to the adapter's
        // detailsMode.
        ticketView.setTicket(originalSerial, this.detailsMode ? new DetailTicketViewFactory() : new ScheduleTicketViewFactory());
    }

    /**
     * Called for disabled rows. The message is formatted with an empty argument, and confirming
     * opens the app event's registration link only when the event DTO exists and has a non-empty
     * link.
     */
    private void showConfirmDialog(View view) {
        Context context = this.activity;
        new AlertDialog.Builder(context).setTitle(R.string.t8)
                .setMessage(context.getString(R.string.s8, ""))
                .setNegativeButton(R.string.u8, (dialogInterface, which) -> {
                })
                .setPositiveButton(R.string.v8, (dialogInterface, which) -> {
                    EventDTO dto = Product.getInstance().getAppComponent(AppInfoProvider.class).createInfo().getEvent();
                    if (dto != null && Util.isNotEmpty(dto.getRegistrationLink())) {
                        Util.openLinkWithPrefix(context, dto.getRegistrationLink(), false);
                    }
                }).create().show();
    }

    private void openWebSite(String url, View view) {
        Util.OpenWebSite.forUrl(this.activity, url).open();
    }

    /**
     * Also runs posted; the click opens the tickets URL through the app's web site helper.
     */
    private void bindLinkButton(FrameLayout frameLayout, final String url) {
        setVisible(frameLayout, true);
        ImageButton button = getOrCreateImageButton(frameLayout);
        button.setImageResource(R.drawable.F1);
        button.setOnClickListener(v -> this.openWebSite(url, v));
        button.setContentDescription(this.context.getString(R.string.t5));
    }

    /**
     * Shows the ticket icon only; no click listener is set on the button here.
     */
    private void bindTicketIcon(FrameLayout frameLayout) {
        setVisible(frameLayout, true);
        getOrCreateImageButton(frameLayout).setImageResource(R.drawable.B1);
    }

    /**
     * Plays only the video link; for a row that has just a music link the quick-play tap does
     * nothing.
     */
    private void openEvent(String videoLink, View view) {
        if (!TextUtils.isEmpty(videoLink)) {
            EventObj.playVideo(this.activity, videoLink);
        }
    }

    private void showReminder(long eventSerial, View view) {
        openReminderDialog(this.activity, eventSerial);
    }

    /**
     * Returns null so rows get no background from this path; bindBackground calls the superclass
     * version directly when it needs the default.
     */
    @Override
    protected Drawable getRowBackground(Context context) {
        return null;
    }

    /**
     * Row ids come from the view tag (see getItemIdFromTag), not from getItemId, which returns the
     * adapter position.
     */
    @Override
    protected long getRowId(View view) {
        return getItemIdFromTag(view);
    }

    /**
     * The hybrid option converts the start and end into a zoned pair before formatting; the
     * compact and default branches pass the raw dates and timeDisplay to Event's helpers. The same
     * text, with dashes handled by Event.replaceDash, is used as the content description when the
     * view exists.
     */
    protected void bindTime(Event event, String timeDisplay, ViewHolder viewHolder) {
        String timeText;
        if (CONFIG.isEnableHybridTimeZoneSetting()) {
            Pair<ZonedDateTime, ZonedDateTime> zonedRange = dateTransformer.toZonedRange(event.getStartDate(), event.getEndDate());
            timeText = dateFormatter.format(zonedRange.getFirst(), zonedRange.getSecond(), timeDisplay);
        } else if (this.compactTime) {
            timeText = Event.formatDates(event.getStartDate(), event.getEndDate(), timeDisplay);
        } else {
            timeText = Event.formatDateWithTimeZone(event.getStartDate(), event.getEndDate(), timeDisplay);
        }
        TextView textView = (TextView) viewHolder.getView(R.id.i0);
        setRowText(textView, timeText);
        if (textView != null) {
            textView.setContentDescription(Event.replaceDash(timeText));
        }
    }

    /**
     * Hides the b1 view whatever coordinates or address are passed in.
     */
    protected void bindVenue(Double latitude, Double longitude, String address, Context context, ViewHolder viewHolder) {
        setVisible(viewHolder.getView(R.id.b1), false);
    }

    protected void bindTitle(ViewHolder viewHolder, String title) {
        setRowText((TextView) viewHolder.getView(R.id.A4), title);
    }

    /**
     * Rows whose layout lacks e0 keep NORMAL and get no click listener here. A status equal to the
     * disabled column value dims the content to half opacity and swaps in
     * disabledRowClickListener; any other value restores full opacity and the normal listener,
     * which matters for recycled views.
     */
    protected Restrictions.EventRestrictionStatus bindRestrictions(View view, ViewHolder viewHolder, int statusValue) {
        Restrictions.EventRestrictionStatus status = Restrictions.EventRestrictionStatus.NORMAL;
        View contentView = viewHolder.getView(R.id.e0);
        if (contentView != null) {
            if (statusValue == DataObjectStatus.disabled.dbColumnValue) {
                contentView.setAlpha(0.5f);
                bindRowClick(view, this.disabledRowClickListener);
                return Restrictions.EventRestrictionStatus.DISABLED;
            }
            contentView.setAlpha(1.0f);
            bindRowClick(view, this.clickListener);
        }
        return status;
    }

    /**
     * With favorites shown, the view is bound to the event, tinted with the row's accent color and
     * made unclickable for disabled rows; with favorites off it is set to GONE.
     */
    protected void bindFavorite(Event event, ViewHolder viewHolder, int separatorColor, Restrictions.EventRestrictionStatus status) {
        FavoriteView favoriteView = (FavoriteView) viewHolder.getView(R.id.k1);
        if (favoriteView != null) {
            if (this.showFavorites) {
                favoriteView.bind(event, "btn_favorite", this.activity);
                favoriteView.setSeparatorColor(separatorColor);
                favoriteView.setFavoriteEnabled(this.favoriteEnabled);
                if (status == Restrictions.EventRestrictionStatus.DISABLED) {
                    favoriteView.setClickable(false);
                }
            } else {
                favoriteView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows c1 and d1 with the count only when showPosition is on and the count is positive; for
     * example, a count of 3 shows "3", and 0 hides both views.
     */
    protected void bindPosition(ViewHolder viewHolder, int count) {
        boolean visible = true;
        if (!(this.showPosition && count > 0)) {
            visible = false;
        }
        setVisible(viewHolder.getView(R.id.c1), visible);
        View view = viewHolder.getView(R.id.d1);
        setVisible(view, visible);
        if (visible) {
            setRowText((TextView) view, Integer.toString(count));
        }
    }

    /**
     * The header container is cleared and hidden on every bind, since the view may be recycled
     * from a row that had headers. Up to two headers can then be added: the fixed section header
     * on the first row, and then a date or name header.
     */
    protected void bindSectionHeader(ViewHolder viewHolder, Cursor cursor) {
        LinearLayout linearLayout = (LinearLayout) viewHolder.getView(R.id.z2);
        if (linearLayout == null) {
            return;
        }
        linearLayout.setVisibility(View.GONE);
        linearLayout.removeAllViews();
        // Position 0, or below when the cursor is before its start, is the first row, so the fixed
        // header appears only once at the top of the list.
        if (this.showSectionHeader && cursor.getPosition() <= 0) {
            String title = this.sectionTitle;
            if (TextUtils.isEmpty(title)) {
                title = SEMANTICS.searchEventHeaderM();
            }
            ViewUtil.MakeSectionHeaderItem header = ViewUtil.MakeSectionHeaderItem.fromText(this.context, title);
            header.setSidePadding(this.rowMargin);
            if (this.detailsMode) {
                header.setSubtitle("details_");
            }
            linearLayout.addView(header.build(), new LinearLayout.LayoutParams(-1, -2));
            linearLayout.setVisibility(View.VISIBLE);
        }
        boolean showHeader = true;
        // Date sectioning is checked before name sectioning, so name headers are never built when
        // both flags are on.
        if (this.sectionByDate) {
            int position = cursor.getPosition();
            String timeStart = cursor.getString(Event.getProjection().indexOf("event.time_start"));
            // The TBA flag is read only when the default database has the is_tba column, so
            // schemas without it treat every row as dated.
            boolean isTba = SqliteDB.fieldExistsInDefault("event", "event.is_tba")
                    && cursor.getInt(Event.getProjection().indexOf("event.is_tba")) != 0;
            if (isTba) {
                // At position 0 this moves to -1, but the position check below short-circuits
                // before that row is read. A TBA header appears only above the first of a run of
                // TBA rows.
                cursor.moveToPosition(position - 1);
                if (position <= 0 || cursor.getInt(Event.getProjection().indexOf("event.is_tba")) == 0) {
                    ViewUtil.MakeSectionHeaderItem tbaHeader = ViewUtil.MakeSectionHeaderItem.fromText(this.context, SEMANTICS.favoritesTbaSection());
                    tbaHeader.setSidePadding(this.rowMargin);
                    linearLayout.addView(tbaHeader.build(), new LinearLayout.LayoutParams(-1, -2));
                    linearLayout.setOnClickListener(null);
                    linearLayout.setClickable(false);
                    linearLayout.setVisibility(View.VISIBLE);
                }
                // Moving back keeps the cursor on the row being bound for the caller.
                cursor.moveToPosition(position);
            } else if (timeStart != null) {
                // If the start time does not parse, the calendar keeps the current time and the
                // header is keyed on today.
                Date startDate = DateUtil.parseUtcDateTime(timeStart);
                Calendar calendar = Calendar.getInstance(DateUtil.getConfiguredTimeZone());
                if (startDate != null) {
                    calendar.setTime(startDate);
                }
                // Times before the cut-off hour count towards the previous day
                if (calendar.get(11) < DateUtil.getConfiguredValue()) {
                    calendar.add(6, -1);
                }
                // Both rows go through the same cut-off shift, so the day keys compare alike. For
                // example, with a cut-off of 4, an event at 02:00 on the 12th is keyed as the 11th
                // and gets no header below a row that starts at 23:00 on the 11th.
                if (position > 0) {
                    cursor.moveToPosition(position - 1);
                    Date previousDate = DateUtil.parseUtcDateTime(cursor.getString(Event.getProjection().indexOf("event.time_start")));
                    Calendar previousCalendar = Calendar.getInstance(DateUtil.getConfiguredTimeZone());
                    if (previousDate != null) {
                        previousCalendar.setTime(previousDate);
                    }
                    if (previousCalendar.get(11) < DateUtil.getConfiguredValue()) {
                        previousCalendar.add(6, -1);
                    }
                    String dayKey = formatDate(calendar.getTime());
                    // Rows whose day key matches the previous row get no header; the key is
                    // formatDate's day string in the configured time zone.
                    showHeader = !formatDate(previousCalendar.getTime()).equalsIgnoreCase(dayKey);
                    cursor.moveToPosition(position);
                }
                // The header text uses the configured day-header pattern, and the accessibility
                // description uses the configured full date format.
                if (showHeader && !TextUtils.isEmpty(timeStart)) {
                    String dayTitle = formatTime(calendar.getTime());
                    ViewUtil.MakeSectionHeaderItem dateHeader = ViewUtil.MakeSectionHeaderItem.fromText(this.context, dayTitle);
                    dateHeader.setSidePadding(this.rowMargin);
                    linearLayout.addView(dateHeader.build(), new LinearLayout.LayoutParams(-1, -2));
                    linearLayout.setOnClickListener(null);
                    linearLayout.setClickable(false);
                    linearLayout.setVisibility(View.VISIBLE);
                    linearLayout.setContentDescription(formatHeaderDate(calendar.getTime()));
                }
            }
        } else if (this.sectionByName) {
            int position = cursor.getPosition();
            String nameIndex = cursor.getString(Event.getProjection().indexOf("event.name_index"));
            if (position > 0) {
                cursor.moveToPosition(position - 1);
                String previousNameIndex = cursor.getString(Event.getProjection().indexOf("event.name_index"));
                // A header is suppressed when either index is empty or both match ignoring case.
                // For example, a previous row "A" and current "b" gives a header "b", while "a"
                // after "A" gives none.
                if (TextUtils.isEmpty(previousNameIndex) || TextUtils.isEmpty(nameIndex) || previousNameIndex.equalsIgnoreCase(nameIndex)) {
                    showHeader = false;
                }
                cursor.moveToPosition(position);
            }
            if (showHeader && !TextUtils.isEmpty(nameIndex)) {
                ViewUtil.MakeSectionHeaderItem nameHeader = ViewUtil.MakeSectionHeaderItem.fromText(this.context, nameIndex);
                nameHeader.setSidePadding(this.rowMargin);
                linearLayout.addView(nameHeader.build(), new LinearLayout.LayoutParams(-1, -2));
                linearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void disableAgenda() {
        this.agendaEnabled = false;
    }

    /**
     * Highlighted rows get a background built from the M color resource; other rows get
     * RowAdapter's default, through super because this class's own override returns null.
     */
    protected void bindBackground(ViewHolder viewHolder, boolean highlighted) {
        View view = viewHolder.getView(R.id.e0);
        if (highlighted) {
            Theme.DrawableBuilder create = Theme.DrawableBuilder.create(this.context);
            create.setResource(R.color.M);
            setRowBackground(view, create.build());
            return;
        }
        setRowBackground(view, super.getRowBackground(this.context));
    }

    public void setSectionTitle(String title) {
        this.sectionTitle = title;
    }

    /**
     * Both lookups use B6, so thumbnailView is the same view as view. With no music or video link,
     * D6 is hidden and B6 loses any click from a recycled row; otherwise D6 is shown and, only
     * when quick play is enabled, a tap plays the video link.
     */
    protected void bindLinks(Context context, ViewHolder viewHolder, String musicLink, String videoLink, String name) {
        View view = viewHolder.getView(R.id.B6);
        if (view != null) {
            if (TextUtils.isEmpty(musicLink) && TextUtils.isEmpty(videoLink)) {
                setVisible(viewHolder.getView(R.id.D6), false);
                View thumbnailView = viewHolder.getView(R.id.B6);
                if (thumbnailView != null) {
                    thumbnailView.setOnClickListener(null);
                    thumbnailView.setClickable(false);
                    return;
                }
                return;
            }
            setVisible(viewHolder.getView(R.id.D6), true);
            if (CONFIG.isQuickPlayScheduleListPlayEnabled()) {
                view.setOnClickListener(v -> this.openEvent(videoLink, v));
            }
        }
    }

    /**
     * Without the R2 image the method leaves the text untouched as well. A requirement above zero
     * asks Product for a status (an empty status if null), shows the text view only when there is
     * text or an icon, and places the secondary icon either directly in R2 or in R2's T6 tag for
     * bindImageTag, depending on a theme flag.
     */
    protected void bindRegistration(ViewHolder viewHolder, int registrationRequirement, Context context, Event event) {
        TextView textView = (TextView) viewHolder.getView(R.id.e1);
        ImageView imageView = (ImageView) viewHolder.getView(R.id.R2);
        if (imageView == null) {
            return;
        }
        if (registrationRequirement > 0) {
            RegistrationSession.RegistrationStatus status = Product.getInstance().createRegistrationStatus(context, event);
            if (status == null) {
                status = new RegistrationSession.RegistrationStatus();
            }
            String text = status.text;
            Integer count = status.count;
            Drawable icon = status.icon;
            Drawable secondaryIcon = status.secondaryIcon;
            if (Theme.getIntOrResource("registration_required_hide_top_right_image", 0) == 1) {
                imageView.setTag(R.id.T6, status.secondaryIcon);
            } else {
                imageView.setImageDrawable(secondaryIcon);
            }
            setVisible(textView, Util.isNotEmpty(text) || icon != null);
            setRowTextAndStyle(textView, text, count, icon);
            return;
        }
        setVisible(textView, false);
        // Clears the image so a recycled row does not keep a badge from a row that needed
        // registration.
        imageView.setImageDrawable(null);
    }

    /**
     * The reminder button and its g5 companion are shown only when the agenda is enabled on this
     * adapter, reminders are enabled in CONFIG and the event is bookable; tapping opens the
     * reminder dialog for this serial.
     */
    protected void bindAgenda(ViewHolder viewHolder, long eventSerial, Context context) {
        ImageButton imageButton = (ImageButton) viewHolder.getView(R.id.f5);
        if (imageButton != null) {
            View view = viewHolder.getView(R.id.g5);
            Event.EventAgenda eventAgenda = new Event.EventAgenda(new Event(eventSerial));
            if (this.agendaEnabled && CONFIG.isRemindersEnabled() && eventAgenda.isBookable()) {
                setVisible(imageButton, true);
                setVisible(view, true);
                imageButton.setOnClickListener(v -> this.showReminder(eventSerial, v));
                AgendaUtil.updateCalendarButtonIcon(eventAgenda, imageButton);
                return;
            }
            setVisible(imageButton, false);
            setVisible(view, false);
        }
    }

    public void setSectionByDate(boolean enabled) {
        this.sectionByDate = enabled;
    }

    public void setShowFavorites(boolean enabled) {
        this.showFavorites = enabled;
    }

    public void setShowSectionHeader(boolean enabled) {
        this.showSectionHeader = enabled;
    }

    public void setSectionByName(boolean enabled) {
        this.sectionByName = enabled;
    }

    public void enableAgenda() {
        this.agendaEnabled = true;
    }

    public void setUseNameColumn(boolean enabled) {
        this.useNameColumn = enabled;
    }

    /**
     * Subtitle priority: the disabled-status string, then a non-empty subtitle, then the venue
     * name, which bindView has already defaulted or joined with the parent name.
     */
    protected void bindSubtitle(Restrictions.EventRestrictionStatus status, ViewHolder viewHolder, Context context, String subtitle, String venueName, String venuePicture) {
        String text;
        if (status == Restrictions.EventRestrictionStatus.DISABLED) {
            text = context.getString(R.string.f0);
        } else if (!TextUtils.isEmpty(subtitle)) {
            text = subtitle;
        } else {
            text = venueName;
        }
        setRowText((TextView) viewHolder.getView(R.id.i6), text);
    }

    /**
     * The loader is keyed by the holder position, which bindView sets to the row id just before
     * calling this, and uses the event placeholder drawable. When row thumbnails are off, the
     * image is hidden.
     */
    protected void bindThumbnail(Context context, ViewHolder viewHolder, String pictureUrl) {
        ImageView imageView = (ImageView) viewHolder.getView(R.id.B6);
        if (imageView == null) {
            return;
        }
        if (CONFIG.isShowEventRowThumbnail()) {
            this.thumbnailLoader.populateThumbnail(viewHolder.getPosition(), imageView, pictureUrl, ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.EVENT));
        } else {
            setVisible(imageView, false);
        }
    }

    /**
     * A drawable placed in R2's T6 tag by bindRegistration takes priority and is cleared once
     * used, so it cannot carry over to the next row bound into this view. Otherwise the drawable
     * is looked up by name, and the T6 view is hidden when none is found.
     */
    protected void bindImageTag(Context context, ViewHolder viewHolder, String imageName) {
        Drawable drawable;
        ImageView imageView = (ImageView) viewHolder.getView(R.id.R2);
        if (imageView != null) {
            int tagKey = R.id.T6;
            if (imageView.getTag(tagKey) != null) {
                drawable = (Drawable) imageView.getTag(tagKey);
                imageView.setTag(tagKey, null);
            } else {
                drawable = Reflect.getDrawable(context, imageName);
            }
        } else {
            drawable = Reflect.getDrawable(context, imageName);
        }
        View view = viewHolder.getView(R.id.T6);
        if (drawable != null) {
            setVisible(view, true);
            setRowImage((Bitmap) null, (ImageView) view, drawable);
            return;
        }
        setVisible(view, false);
    }

    public void setCompactTime(boolean enabled) {
        this.compactTime = enabled;
    }

    /**
     * Each newly inflated row notifies the thumbnail loader once, before any binding.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View newView = super.newView(context, cursor, viewGroup);
        this.thumbnailLoader.onFrame();
        return newView;
    }

    /**
     * Every view handed to the list, whether new or recycled, is attached to the thumbnail loader.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = super.getView(position, convertView, viewGroup);
        this.thumbnailLoader.attachView(view);
        return view;
    }

    /**
     * The superclass binds first, then the loader is told a scroll step happened, before any
     * column is read.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        this.thumbnailLoader.onScroll();
        ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.tag_view_holder);
        int id = cursor.getInt(Event.getProjection().indexOf("_id"));
        String name = cursor.getString(Event.getProjection().indexOf("event.name"));
        cursor.getString(Event.getProjection().indexOf("event.time_start"));
        cursor.getString(Event.getProjection().indexOf("event.time_stop"));
        String timeDisplay = cursor.getString(Event.getProjection().indexOf("event.time_display"));
        cursor.getInt(Event.getProjection().indexOf("event.show_whatson"));
        String pictureUrl = cursor.getString(Event.getProjection().indexOf("event.picture_url"));
        String subtitle = cursor.getString(Event.getProjection().indexOf("event.subtitle"));
        // Registration requirement and display style are stored as strings; unparsable or null
        // values count as 0, and only a display style of exactly 1 marks the row highlighted.
        int registrationRequirement = MathUtil.parseIntOrDefault(cursor.getString(Event.getProjection().indexOf("event.registration_requirement")), 0);
        String originalSerial = cursor.getString(Event.getProjection().indexOf("event.original_serial"));
        boolean highlighted = MathUtil.parseIntOrDefault(cursor.getString(Event.getProjection().indexOf("event.display_style")), 0) == 1;
        // Music and video link columns are optional in the projection and read only when their
        // index is found.
        int musicLinkIndex = Event.getProjection().indexOf("music_link");
        String musicLink = musicLinkIndex > -1 ? cursor.getString(musicLinkIndex) : null;
        int videoLinkIndex = Event.getProjection().indexOf("video_link");
        String videoLink = videoLinkIndex > -1 ? cursor.getString(videoLinkIndex) : null;
        String ticketsUrl = cursor.getString(Event.getProjection().indexOf("event.tickets_url"));
        // Default accent color, replaced below by a category or left-image color when one parses.
        int color = ContextCompat.getColor(context, R.color.a1);
        int statusValue = DataObjectStatus.enabled.dbColumnValue;
        try {
            // getColumnIndexOrThrow throws when the cursor has no allowed column; the catch then
            // keeps the enabled status, so cursors without that join bind every row as enabled.
            int allowedIndex = cursor.getColumnIndexOrThrow("allowed");
            // A left-joined event with no Allowed row reads NULL and stays enabled.
            if (!cursor.isNull(allowedIndex)) {
                statusValue = cursor.getInt(allowedIndex);
            }
        } catch (Exception e) {
            Log.verbose("EventAdapter", "Error in bindView");
        }
        if (CONFIG.isEnableCategoryColorInSchedule()) {
            // Both column spellings are tried in turn, and the second one overwrites the first
            // when its read succeeds. The value may hold several comma-separated colors; for
            // example, "bad,#FF0000,#00FF00" gives red, because the first entry does not parse.
            String[] categoryColors = {null};
            try {
                categoryColors[0] = cursor.getString(Event.getProjection().indexOf("main_event_category__background_color"));
            } catch (Exception e) {
                Log.error("com.selbero.azimov.adapter.EventAdapter", "Column main_event_category__background_color is missing");
            }
            try {
                categoryColors[0] = cursor.getString(Event.getProjection().indexOf("main_event_category.background_color"));
            } catch (Exception e) {
                Log.error("com.selbero.azimov.adapter.EventAdapter", "Column main_event_category.background_color is missing");
            }
            if (!TextUtils.isEmpty(categoryColors[0])) {
                String[] colors = categoryColors[0].split(",");
                // Use the first value that parses as a color
                for (String colorValue : colors) {
                    Integer parsedColor = ViewUtil.parseHexColor(colorValue);
                    if (parsedColor != null) {
                        color = parsedColor;
                        break;
                    }
                }
            }
        } else if (SqliteDB.fieldExistsInDefault("event", "event.left_image_url")) {
            // Without category colors, the left_image_url column, when it exists, is parsed as a
            // hex color rather than loaded as an image.
            Integer parsedColor = ViewUtil.parseHexColor(cursor.getString(Event.getProjection().indexOf("event.left_image_url")));
            if (parsedColor != null) {
                color = parsedColor;
            }
        }
        cursor.getLong(Event.getProjection().indexOf("venue.serial"));
        String address = cursor.getString(Event.getProjection().indexOf("venue.address_street"));
        Double latitude = Double.valueOf(cursor.getDouble(Event.getProjection().indexOf("venue.gps_lat")));
        Double longitude = Double.valueOf(cursor.getDouble(Event.getProjection().indexOf("venue.gps_long")));
        String venueName = cursor.getString(Event.getProjection().indexOf("venue.name"));
        String parentName = cursor.getString(Event.getProjection().indexOf("main_parent.name"));
        String venuePicture = cursor.getString(Event.getProjection().indexOf("venue.picture_url"));
        // An empty venue name becomes the default venue title; otherwise a non-empty parent name
        // is appended after an en dash, for example "Hall B – Main Building".
        if (TextUtils.isEmpty(venueName)) {
            venueName = Venue.getDefaultTitle();
        } else if (!TextUtils.isEmpty(parentName)) {
            venueName = venueName + " – " + parentName;
        }
        long serial = id;
        // getSectionKey returns null here, so the top-right image column is used; a subclass
        // returning a non-null key replaces that value.
        String sectionKey = getSectionKey(context, serial);
        if (sectionKey == null) {
            int imageIndex = this.topRightImageIndex;
            if (imageIndex > 0) {
                sectionKey = cursor.getString(imageIndex);
            }
        }
        String[] topRightImage = {sectionKey};
        setRowData(view, id);
        // Restrictions are bound first because the resulting status is needed by bindFavorite and
        // bindSubtitle.
        Restrictions.EventRestrictionStatus restrictionStatus = bindRestrictions(view, viewHolder, statusValue);
        bindSectionHeader(viewHolder, cursor);
        Event event = new Event(serial);
        bindFavorite(event, viewHolder, color, restrictionStatus);
        viewHolder.setPosition(id);
        // The holder may have been rebound to another row meanwhile
        if (id != viewHolder.getPosition()) {
            return;
        }
        bindThumbnail(context, viewHolder, pictureUrl);
        bindTime(event, timeDisplay, viewHolder);
        bindTitle(viewHolder, name);
        bindSubtitle(restrictionStatus, viewHolder, context, subtitle, venueName, venuePicture);
        bindRegistration(viewHolder, registrationRequirement, context, event);
        bindVenue(latitude, longitude, address, context, viewHolder);
        bindBackground(viewHolder, highlighted);
        bindAgenda(viewHolder, serial, context);
        // The ticket area is bound in a posted callback with the captured serial, URL and event,
        // so it runs after this bind returns.
        FrameLayout frameLayout = (FrameLayout) viewHolder.getView(R.id.A1);
        if (frameLayout != null) {
            frameLayout.post(() -> this.bindTicketArea(originalSerial, frameLayout, viewHolder, ticketsUrl, event));
        }
        bindLinks(context, viewHolder, musicLink, videoLink, name);
        // The share count is looked up only when the share schedule source is enabled; otherwise 0
        // is passed, which hides the position views.
        bindPosition(viewHolder, Product.getInstance().createShareScheduleSource().isEnabled() ? ShareMyScheduleStore.getInstance().countFor(serial) : 0);
        // Runs after bindRegistration so any drawable that step stored in the T6 tag is used here.
        bindImageTag(context, viewHolder, topRightImage[0]);
    }

    /**
     * Builds a fixed day key in the configured time zone, used only to compare neighbouring rows;
     * a new formatter is made per call.
     */
    protected String formatDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        simpleDateFormat.setTimeZone(DateUtil.getConfiguredTimeZone());
        return simpleDateFormat.format(date);
    }

    /**
     * Header text uses the pattern set by CONFIG's favorites day header, in the configured time
     * zone.
     */
    protected String formatTime(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CONFIG.getFavoritesEventsDayHeader(), Locale.getDefault());
        simpleDateFormat.setTimeZone(DateUtil.getConfiguredTimeZone());
        return simpleDateFormat.format(date);
    }

    /**
     * Full date used as the content description of a date header.
     */
    protected String formatHeaderDate(Date date) {
        return DateUtil.createConfiguredFormat(DateUtil.getConfiguredTimeZone()).format(date);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * With useNameColumn on, sectioning uses the event name column; otherwise the superclass
     * chooses the column.
     */
    @Override
    protected int getSectionColumn(Cursor cursor) {
        return this.useNameColumn ? Event.getProjection().indexOf("event.name") : super.getSectionColumn(cursor);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.U;
    }

    /**
     * Default hook that gives no section key, so bindView falls back to the top-right image
     * column.
     */
    protected String getSectionKey(Context context, long serial) {
        return null;
    }
}
