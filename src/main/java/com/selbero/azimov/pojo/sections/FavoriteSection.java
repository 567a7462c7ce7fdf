package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.json.FavConfig;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.FavoriteView;

/**
 *
 * @brief Represents a favorite button for the detail view
 * <p>
 */
public class FavoriteSection extends DetailsSectionImpl implements LifeCycleObserver {

    /**
     * Creates a favorite section
     */
    public FavoriteSection(final Cursor c, final DetailsView detailsView, final DataObject event) {
        // A favorite toggle row, shown only when favorites are configured for the object's display
        // type. It listens on the bus between onStart and onStop.
        super(c, detailsView, event);
    }

    /**
     * Helper to update the favorite label based on if
     * the value has been favorited or not
     * @param topView The top view
     */
    private void updateFavoriteLabel(final View topView) {
        if(topView != null) {
            ((TextView)topView
                    .findViewById(R.id.N6))
                    .setText(this.getFavoriteLabel(this.dataObject.isFavorite()));
        }
    }

    @Override
    protected View createView(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View topView = inflater.inflate(
                R.layout.j2, parent, false);
        // Without an activity, the row is returned unbound, with no label update and no click
        // handling.
        final FragmentActivity activity = getActivity();
        if(activity != null) {
            final FavoriteView favoriteView = topView.findViewById(R.id.k1);
            favoriteView.bind(this.dataObject, "", activity);
            this.updateFavoriteLabel(topView);
            // A tap anywhere on the row is forwarded to the FavoriteView's own click.
            topView.setOnClickListener(v -> {
                topView.findViewById(R.id.k1).performClick();
            });
        }

        return topView;
    }

    /**
     * Get the favorite label based on the state
     *
     * @param favorited has the value been favorited
     *
     * @return the label to use
     */
    protected String getFavoriteLabel(final boolean favorited) {
        // Both labels are upper-cased before the state picks one.
        final String notFavorited = SEMANTICS
                .detailFavoriteAdd(this.dataObject.getTypeName()).toUpperCase();
        final String isFavorited = SEMANTICS
                .detailFavoriteAdded(this.dataObject.getTypeName()).toUpperCase();
        return favorited ? isFavorited : notFavorited;
    }

    /**
     * Check if the favorite section is enabled
     *
     * @return true if enabled else false
     */
    protected boolean isFavoriteEnabled() {
        // bail if the user is viewing themselves
        if(this.dataObject instanceof Attendee) {
            // Users cannot favorite their own attendee record.
            if(this.dataObject.getSerial() == AttendeeApi.getInstance().getAttendeeId()) {
                return false;
            }
        }

        final String type = this.dataObject.getDetailsDisplayType();
        // Without a display type there is no favorite tab to check against, so the section is
        // disabled.
        if(TextUtils.isEmpty(type)) {
            return false;
        }
        return FavConfig.getInstance().hasFavoriteTab(type);
    }

    @Override
    public void onStart() {
        // Must be balanced by the unregister in onStop.
        BusProvider.register(this);
    }

    @Override
    public Status getStatus() {
        if (isFavoriteEnabled()) {
            return super.getStatus();
        } else {
            return Status.NOT_ATTACHED;
        }
    }

    @Override
    public void onStop() {
        BusProvider.unregister(this);
    }

    /**
     * Reload the view when the favorite has changed
     * @param favoriteChange the event
     */
    @Subscribe
    public void onFavoriteChange(final FavoriteChange favoriteChange) {
        // Only changes that involve this data object relabel the row. The view may still be null
        // here, which updateFavoriteLabel tolerates.
        if(favoriteChange.findInfo(this.dataObject) != null) {
            this.updateFavoriteLabel(view);
        }

    }

    @Override
    public boolean isVisibleWhenEmpty() {
        return false;
    }
}
