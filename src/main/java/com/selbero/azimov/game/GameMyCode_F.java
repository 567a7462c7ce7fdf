package com.selbero.azimov.game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.ImageUtil;

/**
 * Fragment that shows a user code
 */

public class GameMyCode_F extends Azimov_F {

    // the tab to be rendered
    private GameTabMyCode tab;

    // Fragment parameters
    private final static String ARG_TAB = "ARG_GAME_TAB_MY_CODE";

    /**
     * Creates the instance of this fragment
     */
    public static GameMyCode_F newInstance(GameTabMyCode tab) {
        GameMyCode_F fragment = new GameMyCode_F();

        // create the bundle of arguments
        Bundle bundle = new Bundle();
        // The tab goes into the argument bundle under ARG_TAB and is read back in I1. Every view
        // method below dereferences it, so build this fragment only through here.
        bundle.putParcelable(ARG_TAB, tab);

        // assign the bundle
        fragment.setArguments(bundle);

        // return the fragment
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // assign the tab by parsing the bundle
        tab = (GameTabMyCode) getArguments().getParcelable(ARG_TAB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.q0, container, false);
    }

    @Override
    public boolean shouldRegisterBus() {
        return true;
    }

    /**
     * Views are filled here and again on each tab update with a matching key.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // populates all of the views
        refreshViews(view);
    }

    /**
     * Handles the game tabs updating and loading the message here
     *
     * @param e the instance of the event
     */
    @Subscribe
    public void onGameTabUpdated(OnGameTabUpdated e) {
        // is the view destroyed
        if (getView() == null) {
            // return here
            return;
        }

        // is this for the same key as this tab
        if (tab.getKey().equals(e.getTab().getKey())) {
            // reference the tab
            tab = (GameTabMyCode) e.getTab();

            // refreshes all of the views in the layout
            refreshViews(getView());
        }
    }

    /**
     * Refreshes all of the views
     *
     * @param view the view to render
     */
    private void refreshViews(View view) {
        // load the QR code
        loadQrCode(view);

        // binds the code to the view
        bindCode(view);
    }

    /**
     * Binds the code
     *
     * @param view the view to render
     */
    private void bindCode(View view) {
        ((TextView) view.findViewById(R.id.o2)).setText(tab.getCode());
    }

    /**
     * Loads the QR code
     *
     * @param view the view to render
     */
    private void loadQrCode(View view) {
        // gets the QR code image view
        ImageView qrcode = view.findViewById(R.id.p2);

        // gets the width and height
        Theme.GetDimension dimension = Theme.GetDimension.create(Controller.getAppContext());
        // The QR image is square: the width comes from R.dimen.l as a whole number and the height
        // copies it.
        dimension.setResource(R.dimen.l);
        int width = dimension.resolveInt();
        int height = width;

        // gets the drawable
        Drawable drawable = ImageUtil.createQrDrawable(tab.getCode(), width, height);
        // When no drawable can be made, the image view is removed from the layout rather than left
        // blank.
        if (drawable != null) {
            // assigns the drawable to be displayed
            qrcode.setImageDrawable(drawable);
            qrcode.setVisibility(View.VISIBLE);
        } else {
            // nothing found so just hide it completely
            qrcode.setVisibility(View.GONE);
        }

    }

}
