/*
 * Event list adapter that turns on compact time display in its constructor. When the theme integer
 * registration_required_hide_top_right_image is nonzero, it hides the registration label and icon
 * instead of binding them through the parent class.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.ViewHolder;

public class FavoritesEventsAdapter extends EventAdapter {

    public FavoritesEventsAdapter(
            FragmentActivity context,
            Cursor cursor,
            View.OnClickListener clickListener) {
        super(context, cursor, clickListener);
        setCompactTime(true);
    }

    @Override
    protected void bindRegistration(ViewHolder holder, int position, Context context, Event event) {
        // The theme value falls back to 0, so an unset key keeps the parent's registration
        // binding. Any other value, such as 1, takes the branch that hides both registration
        // views.
        int registrationStyle = Theme.getIntOrResource(
                "registration_required_hide_top_right_image",
                0);

        // Show as usual unless hiding is configured
        if (registrationStyle == 0) {
            super.bindRegistration(holder, position, context, event);
        } else {
            // Hide all fields
            TextView registrationLabel = (TextView) holder.getView(R.id.e1);
            ImageView registrationIcon = (ImageView) holder.getView(R.id.R2);

            setVisible(registrationLabel, false);
            setVisible(registrationIcon, false);
        }
    }
}
