package com.selbero.azimov.util;

import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * Various utilities for updating details views
 * i.e. attendee details, schedule details etc
 *
 */
public class DetailsUtil {

    /**
     * Apply the themed background to the content view, or to the
     * base view if it has no content view
     *
     * @param base the base view
     */
    protected static void applyBackground(View base) {
        // base must not be null. The background goes on the content view, or on base when it has
        // no content view.
        View activeView = findContentView(base);
        if (activeView != null) {
            Reflect.setBackground(
                    activeView,
                    Theme.getDrawableById(Controller.getInstance(), R.drawable.x));
        }
    }

    /**
     * Apply all the text colors from the primary and secondary information keys
     *
     * @param secondaryTextViews the text views that use secondary text
     * @param primaryTextViews   the text views that use primary text
     */
    private static void applyTextColors(List<TextView> secondaryTextViews,
                                        List<TextView> primaryTextViews) {
        // Secondary colours are set first, so a view in both lists ends up with the primary
        // colour.
        setSecondaryTextColors(secondaryTextViews);
        setPrimaryTextColors(primaryTextViews);
    }

    /**
     * Run the standard detail styling for the given view.
     *
     * @param view               the base view
     * @param secondaryTextViews secondary text views, if null nothing will be used
     * @param primaryTextViews   primary text views, if null nothing will be used
     */
    public static void applyDetailStyle(View view, List<TextView> secondaryTextViews, List<TextView> primaryTextViews) {
        // Null lists become empty so the colour loops below simply do nothing.
        if (secondaryTextViews == null) {
            secondaryTextViews = new ArrayList<TextView>();
        }
        if (primaryTextViews == null) {
            primaryTextViews = new ArrayList<TextView>();
        }
        // apply the background
        applyBackground(view);
        // apply the text colours
        applyTextColors(secondaryTextViews, primaryTextViews);
    }

    /**
     * Find the content view inside the given view.
     * If this does not exist then return the given view
     *
     * @param viewport the view to search
     * @return the content view, or the given view
     */
    protected static View findContentView(View viewport) {
        // Falls back to the viewport itself, so the result is never null for a non-null viewport.
        View activeView = viewport.findViewById(R.id.e0);
        if (activeView == null) {
            activeView = viewport;
        }
        return activeView;
    }

    /**
     * Update a given detail text view with the primary text color as defined by
     * the configured theme
     *
     * @param view the text view to update
     */
    private static void setPrimaryTextColor(TextView view) {
        // The colour is resolved from the theme again for each view.
        Theme.GetColor getCol = Theme.GetColor.create(Controller.getInstance());
        getCol.setResource(R.color.H);
        view.setTextColor(getCol.resolve());
    }

    /**
     * Update a list of detail text view with the primary details color as defined
     * by the configured theme
     *
     * @param views the views to update
     */
    public static void setPrimaryTextColors(final List<TextView> views) {
        // Null entries are skipped, but the list itself must not be null.
        for (TextView sub : views) {
            if (sub != null) {
                setPrimaryTextColor(sub);
            }
        }
    }

    /**
     * Update a given detail text view with the secondary text color as defined by
     * the configured theme
     *
     * @param view the text view to update
     */
    public static void setSecondaryTextColor(TextView view) {
        Theme.GetColor getCol = Theme.GetColor.create(Controller.getInstance());
        // Same as the primary colour, but using the secondary theme colour.
        getCol.setResource(R.color.I);
        view.setTextColor(getCol.resolve());
    }

    /**
     * Update a list of detail text view with the secondary details color as defined
     * by the configured theme
     *
     * @param views the views to update
     */
    public static void setSecondaryTextColors(final List<TextView> views) {
        for (TextView sub : views) {
            if (sub != null) {
                setSecondaryTextColor(sub);
            }
        }
    }
}
