/*
 * Lists the venues whose beacons are currently in range, and lets the user turn beacon scanning on
 * or off from the empty view. The constructor picks which location permissions to ask for based on
 * the platform level. setupEmptyView wires a toggle whose handler checks or requests those
 * permissions before starting the beacon delegate manager. onRequestPermissionsResult re-checks
 * the toggle once request 5 is answered with a grant. createVenueLoader turns the in-range venues
 * into a set of ids for the loader, and an in-range change event restarts that loader.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.otto.OnInRangeBeaconActionsChanged;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VenuesAroundMe_Fragment extends VenueList_Fragment {

    private DangerousPermissionHelper locationPermissionHelper;

    private BeaconComponent beaconComponent;

    private CompoundButton locationToggle;

    public VenuesAroundMe_Fragment() {
        super();

        // The component is fetched once at construction and shared by the toggle, the permission
        // handling and the loader.
        beaconComponent = Product.getInstance().getAppComponent(BeaconComponent.class);

        // permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q on, background location is a separate permission, so both are
            // requested there; older versions only need fine location.
            locationPermissionHelper = new DangerousPermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            locationPermissionHelper = new DangerousPermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    public Drawable getEmptyDrawable() {
        return ContextCompat.getDrawable(requireActivity(), R.drawable.ic_around_me_empty);
    }

    @Override
    public String getEmptyMessage() {
        return SEMANTICS.beaconInRangeTitle();
    }

    @Override
    public String getEmptyTitle() {
        return null; // no title
    }

    @Override
    protected void setupEmptyView(View view) {
        super.setupEmptyView(view);

        // toggle
        locationToggle = view.findViewById(R.id.location_toggle);

        // update state
        locationToggle.setText(SEMANTICS.aroundMeToggle());
        // The toggle starts checked only when fine location is held and the beacon manager is
        // already listening. It is set before the listener is attached, so this initial state
        // neither starts nor stops scanning.
        locationToggle.setChecked(locationPermissionHelper.hasPermission() && beaconComponent.getBeaconDelegateManager().isListening());
        locationToggle.setOnCheckedChangeListener((v, c) -> handleLocationToggle(v, c));
        // It stays hidden until updateEmptyState finds the list has no items.
        locationToggle.setVisibility(View.GONE); // hidden by default
    }

    /**
     * c is the new checked state. Only fine location is checked, so on Q and later a missing
     * background grant is reported as partial.
     */
    private void handleLocationToggle(CompoundButton compoundButton, boolean c) {
        if (c) {
            // start listening for locations
            switch (locationPermissionHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                case ALL_GRANTED:
                    // do nothing
                    break;
                // A partial grant shows a long toast, then breaks out of the switch so listening
                // still starts.
                case PARTIAL_GRANTED:
                    AlertUtil.createToast()
                            .setMessageResource(R.string.location_permission_partial)
                            .setDuration(IAlertBuilder.Duration.LONG)
                            .show();
                    break;
                case DENIED:
                    // Unchecking fires this listener again with false, which calls stop. The
                    // return keeps start from running until the answer to request 5 arrives.
                    compoundButton.setChecked(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        locationPermissionHelper.requestPermission(R.string.location_permission_rationale_background, this, 5);
                    } else {
                        locationPermissionHelper.requestPermission(R.string.location_permission_rationale, this, 5);
                    }
                    return;
                // Any other permission state returns without starting the beacon manager.
                default:
                    return;
            }
            beaconComponent.getBeaconDelegateManager().start();
        } else {
            // stop listening for locations
            beaconComponent.getBeaconDelegateManager().stop();
        }
    }

    @Override
    protected void updateEmptyState(boolean hasItems) {
        super.updateEmptyState(hasItems);

        // empty toggle
        if (locationToggle != null) {
            // Shown whenever the empty view is displayed, so scanning can be started or stopped.
            locationToggle.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void addMapMenu(Menu menu) {
        // no menu for this
    }

    @Override
    protected void updateTitle() {
        // keep current title
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate content view
        View empty = inflater.inflate(R.layout.fragment_venues_around_me, container, false);
        // The whole inflated layout is treated as the empty view.
        setupEmptyView(empty);
        return empty;
    }

    @Override
    protected SqlCursorLoader createVenueLoader() {
        // collect ids of in-range venues
        List<Venue> venues = beaconComponent.getBeaconHelper().getVenuesInRange();
        // The set drops duplicate ids, so two venues with id 7 give a single id; an empty in-range
        // list gives an empty set.
        Set<Long> set = new HashSet<>();
        for (Venue v : venues) {
            set.add(v.getId());
        }

        // loader for those venues
        return Venue.createLoaderForIds(getContext(), set);
    }

    @Override
    protected void openVenue(long id) {
        Venue v = new Venue(id);
        Nav n = new Nav(v);
        // Venues opened from this list land on the tab configured for around-me.
        n.setTab(CONFIG.getAroundMeVenueDefaultTab());
        ReplaceInfoUtil.openNav(n);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 5 matches the request code passed in handleLocationToggle.
        if (requestCode == 5) {
            switch (locationPermissionHelper.checkGrantResults(grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
                case ALL_GRANTED:
                case PARTIAL_GRANTED:
                    // Checking the toggle fires handleLocationToggle with true, which re-checks
                    // the permission and starts the beacon manager. A partial grant is accepted
                    // here too.
                    locationToggle.setChecked(true);
                    break;
                case DENIED:
                    locationPermissionHelper.handleDenied(grantResults, getActivity());
                    break;
                default:
                    break; // do nothing
            }
        }
    }

    /**
     * Event bus
     */
    @Subscribe
    public void onInRangeBeaconActionsChanged(OnInRangeBeaconActionsChanged onInRangeBeaconActionsChanged) {
        // Any change in the in-range beacon actions restarts the venue list loader.
        startLoader();
    }
}
