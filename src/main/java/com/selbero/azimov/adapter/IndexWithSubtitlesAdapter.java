package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access and mapping for a overview of event types
 */
public class IndexWithSubtitlesAdapter extends RowAdapter {

    /**
     * Should we use the name index
     */
    protected boolean useNameIndex = true;

    /**
     * The group key
     */
    protected String groupKey;

    /**
     * Show the section headers
     */
    protected boolean showSectionHeaders;

    /**
     * The placeholder drawable
     */
    protected Drawable placeholderDrawable;

    /**
     * Should we group
     */
    protected boolean grouped;

    /**
     * The group columns
     */
    protected List<String> groupColumns;

    /**
     * The top-right image column
     */
    protected int topRightImageColumn;

    /**
     * Delegate that is responsible for populating the images when the view is scrolled
     */
    private DeferredPopulateThumbnailAdapter thumbnailLoader = new DeferredPopulateThumbnailAdapter();

    /**
     * Create the event types adapter
     *
     * @param context       the context
     * @param clickListener the click listener
     */
    public IndexWithSubtitlesAdapter(FragmentActivity context, View.OnClickListener clickListener) {
        // Starts without a cursor; rows bind once one is supplied.
        super(context, null, clickListener);

        this.activity = context;


        // Grouping of subcategories enabled?
        groupColumns = new ArrayList<>(2);
        // Order matters: the group name always comes first, and the category name is added only
        // when subcategory headers are enabled. prependGroupColumn("x") then gives [x, group name,
        // category name].
        groupColumns.add("event_type_event_type_category_links__group_name");
        if (CONFIG.isEnableSubcategoryListHeaders()) {
            groupColumns.add("event_type_category__name");
        }

        // Stays -1 when the projection lacks the column. The bind check treats 0 as absent too.
        topRightImageColumn = Index.getProjection().indexOf("event_type.top_right_image_url");
    }

    /**
     * Create the event types adapter
     *
     * @param context the context
     */
    public IndexWithSubtitlesAdapter(FragmentActivity context) {
        this(context, v -> {
            // Expects the clicked view's tag to be the Long event type ID. A missing tag fails on
            // unboxing.
            long eventTypeId = (Long) v.getTag();
            new Index(eventTypeId).postNavigation();
        });
    }

    /**
     * Create the event types adapter
     *
     * @param context  the context
     * @param isGrouped is the result grouped into headers
     */
    public IndexWithSubtitlesAdapter(FragmentActivity context, boolean isGrouped) {
        this(context);

        this.activity = context;
        // Set after the delegated constructor, so the delegated constructors leave grouping off.
        this.grouped = isGrouped;
    }

    /**
     * Prepend a group column to this cursor
     *
     * @param columnName the column name
     */
    public void prependGroupColumn(String columnName) {
        groupColumns.add(0, columnName);
    }

    /**
     * Bind the favorite state section header
     *
     * @param rowView     the row view
     * @param cursor      the cursor for this row
     * @param eventTypeId the event type ID
     */
    protected void bindSectionHeader(View rowView, Cursor cursor, long eventTypeId) {
        // Get the column
        LinearLayout headerContainer = (LinearLayout) getViewHolder(rowView).getView(R.id.z2);

        // Layouts without R.id.z2 show no favorite state headers.
        if (headerContainer == null) {
            return;
        }

        // Only show if the previous cursor object has a different key so that it groups them
        int position = cursor.getPosition();
        // Rows are grouped by favorite active state. A header is shown at the first row and
        // wherever the state differs from the previous row's.
        int key = IndexFavorites.getActiveState(eventTypeId);
        boolean showGroup;

        // We are the first
        if (position <= 0) {
            showGroup = true;
        } else {
            // Move to the previous event and get the key to check
            cursor.moveToPrevious();
            long previousEventTypeId = cursor.getLong(Index.getProjection().indexOf("_id"));
            int previousKey = IndexFavorites.getActiveState(previousEventTypeId);

            // Show the group?
            showGroup = previousKey != key;

            // Move the cursor back to this position
            cursor.moveToPosition(position);
        }

        // Show the section header container if the state changes
        if (showGroup) {
            headerContainer.removeAllViews();

            // For example, key 2 gives the tier label followed by " 2".
            String text = SEMANTICS.favoriteDegreeTier() + " " + key;

            // Make a new section header
            ViewUtil.MakeSectionHeaderItem header = ViewUtil.MakeSectionHeaderItem.fromText(context, text);
            header.setSidePadding(rowMargin);

            View c = header.build();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            headerContainer.addView(c, new LinearLayout.LayoutParams(-1, -2));
            setVisible(headerContainer, true);
        } else {
            // Hide the section header
            setVisible(headerContainer, false);
        }
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Populate the thumbnail
        thumbnailLoader.attachView(view);

        return view;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // Update the thumbnail loader
        // This is responsible for populating all the thumbnails for this row when scrolling
        thumbnailLoader.onScroll();

        // The view holder
        ViewHolder holder = getViewHolder(view);

        // Bind the data
        long eventTypeId = cursor.getLong(Index.getProjection().indexOf("_id"));
        String eventTypeTitle = cursor.getString(Index.getProjection().indexOf("event_type.name"));
        String eventTypePictureUrl = cursor.getString(Index.getProjection().indexOf("event_type.picture_url"));
        // Only display style 1 counts as toy style, which gets a fixed color background.
        boolean isToyStyle = cursor.getInt(Index.getProjection().indexOf("event_type.display_style")) == 1;
        String eventTypeDetailsDisplayType = cursor.getString(Index.getProjection().indexOf("event_type.details_display_type"));
        final Index eventType = new Index(eventTypeId);

        // Null when the projection has no top-right image column.
        String[] topRightImage = new String[1];
        if (topRightImageColumn > 0) {
            topRightImage[0] = cursor.getString(topRightImageColumn);
        } else {
            topRightImage[0] = null;
        }

        // Tag the row with the event type ID
        setRowData(view, eventTypeId);

        // Bind the section header
        bindGrouping(context, view, cursor, eventTypeId);

        // Bind the favorite
        bindFavorite(view, eventType);

        // Bind the name
        TextView nameTxt = (TextView)holder.getView(R.id.N6);
        setRowText(nameTxt, eventTypeTitle);

        // Set the subtitle
        bindSubtitle(holder, cursor);

        // Set the event count
        bindEventCount(context, holder, cursor);

        // Bind the thumbnail
        bindThumbnail(context, holder, eventType, eventTypePictureUrl, eventTypeDetailsDisplayType);

        // Bind the background
        bindBackground(holder, isToyStyle);

        // Bind the icon
        bindIcon(context, holder, topRightImage[0]);
    }

    /**
     * Get and cache the placeholder drawable according to the placeholder type
     *
     * @param context   the context
     * @param eventType the event type
     * @return the placeholder drawable
     */
    protected Drawable getPlaceholder(Context context, Index eventType) {
        // Cached from the first row's placeholder type. Later rows reuse the same drawable even if
        // their type differs.
        if (placeholderDrawable == null) {
            placeholderDrawable = ViewUtil.getPlaceholderDrawable(context, eventType.getPlaceholderType());
        }
        return placeholderDrawable;
    }

    /**
     * Set the key used for grouping
     * @param groupKey set the group key if using index
     */
    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);

        // Notify thumbnail that we have a new frame
        thumbnailLoader.onFrame();

        return view;
    }

    /**
     * Bind the event count
     * <br/>
     * Show the number of events and hide this if there are none
     *
     * @param context the context
     * @param holder  the view holder
     * @param cursor  the cursor
     */
    protected void bindEventCount(Context context, ViewHolder holder, Cursor cursor) {
        TextView eventCountToshow = (TextView) holder.getView(R.id.j6);
        // The count is shown only when both subtitle2 and the event count are enabled and the
        // count is above 0. A count of 0 hides the view.
        if (CONFIG.isShowIndexRowSubtitle2()) {
            int eventsCount = 0;

            if (CONFIG.isShowIndexRowSubtitle2() && CONFIG.isIndexShowEventCount()) {
                // The key includes the single quotes, matching how the projection names this
                // column.
                int eventCountIndex = Index.getProjection().indexOf("'event_type.event_count'");
                eventsCount = cursor.getInt(eventCountIndex);
            }

            if (eventsCount > 0 && CONFIG.isIndexShowEventCount()) {
                // The count is used both to pick the plural form and as its format argument; 1 and
                // 3 can take different forms.
                String eventCount = context.getResources().getQuantityString(R.plurals.r, eventsCount, eventsCount);

                setRowText(eventCountToshow, eventCount);
                setVisible(eventCountToshow, true);
            } else {
                setVisible(eventCountToshow, false);
            }
        } else {
            setVisible(eventCountToshow, false);
        }
    }

    /**
     * Bind the favorite view
     *
     * @param view      the view
     * @param eventType the event type
     */
    protected void bindFavorite(View view, Index eventType) {
        FavoriteView favoriteView = view.findViewById(R.id.k1);
        favoriteView.bind(eventType, "", activity, CONFIG.isEnableFavoriteSeparatorFor("index"));
    }

    /**
     * Bind the grouping
     *
     * @param context   the context
     * @param view      the view
     * @param cursor    the cursor
     * @param eventType the event type ID
     */
    protected void bindGrouping(Context context, View view, Cursor cursor, long eventType) {
        // Precedence: grouped section headers first, then a set group key, then favorite state
        // headers.
        if (grouped) {

            if (TextUtils.isEmpty(groupKey)) {
                // The default key is stored in the field, so it also applies to later binds and to
                // the non-grouped branch.
                groupKey = SEMANTICS.searchIndexHeaderM();
            }

            updateSectionHeader(context, view, cursor, groupColumns, groupKey);

            // Section header?
        } else if (!TextUtils.isEmpty(groupKey)) {
            showSectionHeader(context, view, cursor, groupKey);
        } else if (showSectionHeaders) {
            bindSectionHeader(view, cursor, eventType);
        }
    }

    /**
     * Bind the background
     *
     * @param holder  the view holder
     * @param isStile is this a "style"/"toy"
     */
    protected void bindBackground(ViewHolder holder, boolean isStile) {
        View rowView = holder.getView(R.id.e0);


        // Toy style?
        if (isStile) {
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
            builder.setResource(R.color.f0);
            setRowBackground(rowView, builder.build());
        } else {
            setRowBackground(rowView, getRowBackground(context));
        }
    }

    /**
     * Set the grouping
     * <br/>
     * When true, the data will be grouped with section headers
     *
     * @param grouped group the data with headers?
     */
    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    /**
     * Should we use the name index
     *
     * @param useNameIndex use the name index for header sections?
     */
    public void setUseNameIndex(boolean useNameIndex) {
        this.useNameIndex = useNameIndex;
    }

    /**
     * Set the show section headers flag
     * @param showSectionHeaders show section headers?
     */
    public void setShowSectionHeaders(boolean showSectionHeaders) {
        this.showSectionHeaders = showSectionHeaders;
    }

    /**
     * Bind the subtitle
     *
     * @param holder the view holder
     * @param cursor the cursor
     */
    protected void bindSubtitle(ViewHolder holder, Cursor cursor) {
        // Indexes
        // Event type category or entity name
        int index = Index.getProjection().indexOf("event_type_category__name");


        String categories = null, entityName = null;

        // Categories are read only when subcategory headers are enabled and the projection has the
        // column.
        if (-1 != index && CONFIG.isEnableSubcategoryListHeaders()) {
            categories = cursor.getString(index);
        }

        // Get the subtitle text view
        TextView subtitle = (TextView) holder.getView(R.id.i6);

        if (CONFIG.isShowIndexRowSubtitle()) {
            // Get the entity name directly from the cursor, it may be missing
            String text = "";

            // Get the entity name if available
            int columnIndex;
            try {
                // entity_name may be missing from this cursor. The throw is caught and treated as
                // index -1.
                columnIndex = cursor.getColumnIndexOrThrow("entity_name");
            } catch (Exception exc) {
                Log.verbose("IndexWithSubtitlesAdapter", "Error in setSubtitle");
                columnIndex = -1;
            }
            if (columnIndex > -1) {
                entityName = cursor.getString(columnIndex);
            }

            // Get the subtitle override on the event type
            String textOverride = cursor.getString(Index.getProjection().indexOf("event_type.subtitle"));

            // Set the text override
            if (TextUtils.isEmpty(textOverride)) {
                if (!TextUtils.isEmpty(entityName)) {
                    text = entityName;
                } else if (!TextUtils.isEmpty(categories)) {
                    // Parse categories without duplicates
                    String[] categoryNames = categories.split(",");

                    // Add each category if not already added
                    for (String cat : categoryNames) {
                        // Each category is checked against what is already in the text. For
                        // example, "A,B,A" gives "A, B". The category is appended untrimmed.
                        String[] existingNames = text.split(",");
                        if (!ArrayUtil.containsText(existingNames, cat.trim(), true)) {
                            if (!TextUtils.isEmpty(text)) {
                                text += ", ";
                            }

                            text += cat;
                        }
                    }
                }
            } else {
                text = textOverride;
            }

            // Set the subtitle to the text view if the text is available
            if (!TextUtils.isEmpty(text)) {
                setRowText(subtitle, text);
                setVisible(subtitle, true);
            } else {
                // Hide the subtitle otherwise
                setVisible(subtitle, false);
            }
        } else {
            // Hide the subtitle text
            setVisible(subtitle, false);
        }
    }

    /**
     * Bind the thumbnail
     *
     * @param context    the context
     * @param holder     the view holder
     * @param eventType  the event type
     * @param pictureUrl the picture URL
     * @param displayType   the detail display type
     */
    protected void bindThumbnail(Context context,
                                 ViewHolder holder,
                                 final Index eventType,
                                 String pictureUrl,
                                 String displayType) {
        // Hide the thumbnail completely if not enabled
        ImageView image = (ImageView) holder.getView(R.id.B6);

        // Layouts without R.id.B6 skip thumbnails.
        if (null != image) {
            if (CONFIG.isShowRowThumbnail(displayType)) {
                setVisible(image, true);
                thumbnailLoader.populateThumbnail(eventType.getSerial(), image, pictureUrl, getPlaceholder(context, eventType));
            } else {
                setVisible(image, false);
            }
        }
    }

    @Override
    protected int getSectionColumn(Cursor c) {
        // Peeks at the first row only. A non-empty sort_order there means rows follow sort order,
        // so the name index is not used for sections.
        boolean eventTypeSortOrder = false;

        // Peek the column
        if (c != null) {
            int position = c.getPosition();
            if (c.moveToFirst()) {
                int index = Index.getProjection().indexOf("event_type.sort_order");
                eventTypeSortOrder = !TextUtils.isEmpty(c.getString(index));
            }
            // After moveToFirst the cursor is at 0, so a relative move by the saved position
            // returns to the original row.
            c.move(position);
        }

        if (!eventTypeSortOrder && useNameIndex) {
            return Index.getProjection().indexOf("event_type.name_index");
        } else {
            return super.getSectionColumn(c);
        }
    }

    /**
     * Bind icon
     *
     * @param context     the context
     * @param holder      the view holder
     * @param iconResName the icon resource name
     */
    protected void bindIcon(Context context, ViewHolder holder, String iconResName) {
        Drawable icon = Reflect.getDrawableByName(context, iconResName);
        View image = holder.getView(R.id.T6);

        // Show the icon if available
        if (icon != null) {
            setVisible(image, true);
            setRowImage(null, (ImageView) image, icon);
        } else {
            setVisible(image, false);
        }
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.H1;
    }
}
