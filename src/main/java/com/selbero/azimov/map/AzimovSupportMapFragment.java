package com.selbero.azimov.map;

import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Custom {@link SupportMapFragment} to abstract behaviours and requirements.
 */
public class AzimovSupportMapFragment extends SupportMapFragment {

    private OnMapFragmentAttachedListener _attachedListener = null;

    /**
     * Notifies the listener only after the superclass call returns. A listener set after this
     * point is not called for this pass, and a null listener is skipped.
     */
    @Override
    public void onActivityCreated(Bundle instance) {
        super.onActivityCreated(instance);
        
        if(_attachedListener != null) {
            _attachedListener.onMapFragmentAttached();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
    
    /**
     * Setter for {@link OnMapFragmentAttachedListener} related to this fragment.
     * 
     * @param listener the {@link OnMapFragmentAttachedListener}
     */
    public void setAttachedListener(OnMapFragmentAttachedListener listener) {
        _attachedListener = listener;
    }

    /**
     * Listener for the map fragment to be called when it's attached.
     */
    public interface OnMapFragmentAttachedListener {
        public void onMapFragmentAttached();
    }
}
