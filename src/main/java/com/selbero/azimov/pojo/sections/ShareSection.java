/*
 * Builds one share row per style named in the "share" array of styleOptions, stacked in a vertical
 * LinearLayout. The constructor uppercases each name and matches it to an EStyle value. Unknown
 * names are logged and skipped, and a missing array is logged and leaves the list empty. getStatus
 * hides the section when no style was parsed.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ShareUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class is used to show the share options.
 */
public class ShareSection extends DetailsSectionImpl {

    /**
     * The styles.
     */
    private ArrayList<DetailsDisplay.EStyle> styles = new ArrayList<>();

    public ShareSection(Cursor c, DetailsView v, DataObject d) {
        super(c, v, d);

        // Read the styles
        try {
            // A missing or non-array "share" entry throws JSONException, which leaves styles empty
            // and makes getStatus return HIDDEN.
            JSONArray styleArray = styleOptions.getJSONArray("share");

            for (int i = 0; i < styleArray.length(); i++) {
                // A fixed locale makes uppercasing independent of the device locale, for example
                // the Turkish dotted i, before matching enum names.
                String name = styleArray.getString(i).toUpperCase(Locale.CANADA);

                // Check if we can get the style
                try {
                    DetailsDisplay.EStyle style = DetailsDisplay.EStyle.valueOf(name);
                    styles.add(style);
                } catch (IllegalArgumentException e) {
                    // Only the unknown name is dropped; the remaining entries are still read.
                    Log.errorWithThrowable("ShareSection", "Style not found", e);
                }
            }
        } catch (JSONException e) {
            Log.verboseWithThrowable("ShareSection", "ShareSection", e);
        }
    }

    /****************************
     * Implemented methods
     ****************************/

    @Override
    protected View createView(ViewGroup container) {
        android.widget.LinearLayout share = new android.widget.LinearLayout(container.getContext());
        share.setOrientation(android.widget.LinearLayout.VERTICAL);


        // Add the items
        for (DetailsDisplay.EStyle style : styles) {
            // Load the drawable
            Drawable shareDrawable = Theme.getDrawableById(context, R.drawable.share_icon);

            FragmentActivity activity = getActivity();
            // Without an activity no row is added for that style.
            if (activity != null) {
                // Add to the queue
                share.addView(ShareUtil.createShareItemView(activity,
                        "",
                        style,
                        dataObject,
                        0,
                        shareDrawable));
            }
        }

        return share;
    }

    @Override
    public DetailsSection.Status getStatus() {
        // If there are no styles hide
        if (styles.isEmpty()) {
            // Visibility depends only on how many styles parsed, not on how many rows were built.
            return DetailsSection.Status.HIDDEN;
        }

        // Otherwise visible
        return DetailsSection.Status.VISIBLE;
    }
}
