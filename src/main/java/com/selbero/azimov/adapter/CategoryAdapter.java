/*
 * Lists the categories of one type, each row showing an optional thumbnail, a name with an
 * optional record count, and a section header. The convenience constructor supplies a click
 * listener that turns the tapped row's serial into navigation. Categories with children lead to a
 * deeper category list, and the others lead to the matching item list, posted as a ReplaceInfo on
 * the bus. The same type string also picks the thumbnail placeholder in bindView.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * CategoryAdapter shows a list of categories .
 */
public class CategoryAdapter extends RowAdapter {

    /**
     * The values "event_category", "venue_category" and "event_type_category" select navigation
     * targets and placeholders; any other value gets no navigation from the default listener and
     * the generic placeholder.
     */
    private String categoryType;
    private String sectionKey;

    private String sectionValue;

    /**
     * 
     * Convenience constructor
     * 
     * @param context
     * @param c
     * @param type
     */
    public CategoryAdapter(Context context, Cursor c, String type) {
        this(context, c, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String navString;
                // The row serial is read back from the clicked view's tag, and that tag must be a
                // Long for the cast to succeed.
                Long serial = (Long) view.getTag();

                Category cat = new Category(type, serial);
                boolean hasChildren = cat.hasChildren(context);

                // Example: an event category with subcategories navigates to "/event_category",
                // and one without to "/events"; the event type category maps to the index paths
                // instead.
                if (type.equals("event_category")) {
                    if (hasChildren) {
                        navString = "/event_category";
                    } else {
                        navString = "/events";
                    }
                } else if (type.equals("venue_category")) {
                    if (hasChildren) {
                        navString = "/venue_category";
                    } else {
                        navString = "/venues";
                    }
                } else if (type.equals("event_type_category")) {
                    if (hasChildren) {
                        navString = "/index_category";
                    } else {
                        navString = "/indexes";
                    }
                } else {
                    navString = "";
                }

                // An unknown type leaves navString empty, so nothing is posted and the click has
                // no effect.
                if (!TextUtils.isEmpty(navString)) {
                    Nav nav = new Nav(navString);
                    nav.setCategory(String.valueOf(serial));
                    BusProvider.post(new ReplaceInfo(nav));
                }

            }
        }, type);
    }

    public CategoryAdapter(Context context, Cursor c, View.OnClickListener onClickListener, String type) {
        super(context, c, onClickListener);
        categoryType = type;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        view.findViewById(R.id.k1).setVisibility(View.GONE);

        ImageView img = view.findViewById(R.id.B6);

        TextView title = view.findViewById(R.id.N6);

        List<String> keys = new ArrayList<String>(1);

        // Add sections
        keys.add("section");

        // A single "section" key is passed, with the sectionKey and sectionValue fields as the
        // fallback arguments.
        updateSectionHeaderWithFallback(context, view, cursor, keys, sectionKey, sectionValue);

        // first column is serial; then count; then name; then image url
        long serial = cursor.getLong(0);
        // Columns are read by position: 0 serial, 1 count, 2 name, 3 image URL.
        setRowData(view, serial);

        // show data depending on the settings
        boolean showThumbnail = CONFIG.isShowCategoryRowThumbnail();
        if (showThumbnail) {
            img.setVisibility(View.VISIBLE);

            Drawable placeholderDrawable;
            // The placeholder follows the category type: event, index for event types, venue,
            // otherwise generic.
            if (categoryType.equals("event_category")) {
                placeholderDrawable = ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.EVENT);
            } else if (categoryType.equals("event_type_category")) {
                placeholderDrawable = ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.INDEX);
            } else if (categoryType.equals("venue_category")) {
                placeholderDrawable = ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.VENUE);
            } else {
                placeholderDrawable = ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.GENERIC);
            }

            // A serial of -1 gets only the placeholder, and its URL column is never read.
            if (serial == -1) {
                img.setImageDrawable(placeholderDrawable);
            } else {
                String url = cursor.getString(3);
                ImageUtil.PopulateImageView pop = ImageUtil.PopulateImageView.ofUrl(img, url);
                pop.setPlaceholder(placeholderDrawable);
                pop.start();
            }
        } else {
            img.setVisibility(View.GONE);
        }

        // Example: a name "Jazz" with count 12 becomes "Jazz (12)", while a count of -1 leaves
        // "Jazz"; when CONFIG hides the count, column 1 is not read at all.
        String name = cursor.getString(2);

        // a negative amount is not appended
        if (!CONFIG.isSubCategoryRecordsAmtInCellHide()) {
            int amt = cursor.getInt(1);
            if (amt >= 0) {
                name += " (" + amt + ")";
            }
        }

        title.setText(name);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.C1;
    }

}
