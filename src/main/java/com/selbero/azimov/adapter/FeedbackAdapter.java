/*
 * Makes each new row a FeedbackViewGroup built with the adapter's config and one shared validation
 * controller. The constructor passes the row settings to the parent and keeps the controller.
 * newView then creates the view holder, applies margins to the row container and registers the
 * group with the controller before returning it.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.controllers.FeedbackValidationController;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.view.FeedbackViewGroup;

import org.json.JSONObject;

/**
 * Base feedback adapter
 */
public class FeedbackAdapter extends DataExtensionAdapter {

    private FeedbackValidationController validationController;

    public FeedbackAdapter(
            FragmentActivity context,
            Cursor cursor,
            String note,
            DetailsDisplay.IStyle style,
            boolean full,
            String entityColumn,
            JSONObject config,
            DataObject dataObject,
            FeedbackValidationController validationController) {

        super(context, cursor,note, style, full, entityColumn, config, dataObject);

        this.validationController = validationController;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        FeedbackViewGroup group = new FeedbackViewGroup(activity, validationController, config);
        createViewHolder(group);

        // Find the row container to apply the margins to
        applyMargins((ViewGroup) findRowContainer(group));

        // Registration sits in newView, not bindView, so each group is registered once when it is
        // created and not again when a recycled row is rebound.
        validationController.registerGroup(group);

        return group;
    }

}
