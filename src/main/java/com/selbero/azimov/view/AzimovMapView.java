package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.OnDetailListScrollEvent;

/**
 * Extends MapView to allow Otto subscription. In this case we use OnDetailListScrollEvent to
 * listen when the list scroll and request map layout.
 */
public class AzimovMapView extends MapView {

    public AzimovMapView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Registered only while attached, so the bus never delivers events to a detached view.
     */
    @Override
    protected void onAttachedToWindow() {
        BusProvider.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Every detail list scroll event asks for a new layout pass of the map.
     */
    @Subscribe
    public void onScrollChanged(OnDetailListScrollEvent event) {
        requestLayout();
    }
}
