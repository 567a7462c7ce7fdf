/*
 * Shows each alert posted on the Otto event bus as an indefinite snackbar anchored to the
 * alert_anchor view of the activity. attach registers this object so that the bus can deliver
 * AlertInfo events to onAlertInfo, and detach unregisters it, so alerts arrive only between those
 * two calls. The action button, and the dismiss link when one is given, both navigate through
 * ReplaceInfoUtil.openNav.
 */
package com.selbero.azimov.controllers;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.AlertController;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.AlertInfo;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.util.alert.IAlertBuilder;

/**
 * Controller for alerts.
 */
public class AlertControllerImpl implements AlertController {
    private final Activity activity;

    public AlertControllerImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return a new instance of {@link View.OnClickListener} that navigates to the given link.
     */
    private View.OnClickListener createNavClickListener(Nav info) {
        // With no nav the listener is null, and that null is passed unchanged to the builder's
        // action setter below.
        if (info == null) {
            return null;
        }

        return v -> ReplaceInfoUtil.openNav(info);
    }

    /**
     * Unregisters the controller.
     */
    private void unregister() {
        BusProvider.unregister(this);
    }

    @Override
    public void attach() {
        // Until this runs the bus delivers nothing to onAlertInfo; every attach needs a matching
        // detach to stop delivery.
        BusProvider.register(this);
    }

    @Override
    public void detach() {
        unregister();
    }

    /**
     * Displays a new alert message.
     *
     * @param e the input event.
     */
    @Subscribe
    public void onAlertInfo(AlertInfo e) {
        Nav info = e.getNav();

        IActionableAlertBuilder builder = AlertUtil.createSnackbarForView(activity.findViewById(R.id.alert_anchor));
        // An indefinite duration keeps the alert on screen until the user acts on it or it is
        // dismissed, rather than timing out.
        builder.setDuration(IAlertBuilder.Duration.INDEFINITE);
        builder.setMessage(info.getAlertMessage());
        Theme.GetColor getColor = Theme.GetColor.create(Controller.getAppContext());
        getColor.setResource(R.color.alert_action);
        // resolve can return null, in which case no action colour is set and the builder keeps its
        // own.
        Integer color = getColor.resolve();
        if (color != null) {
            builder.setActionColor(color);
        }

        Nav alertNav = info.getAlertNav();
        info.getBeaconMajor();
        info.getBeaconActionId();

        View.OnClickListener clickListener = createNavClickListener(alertNav);
        // The alert's own OK text is used when it is non-empty, otherwise the alert_ok string;
        // both cases get the same click listener.
        if (!TextUtils.isEmpty(info.getAlertOk())) {
            builder.setActionText(info.getAlertOk(), clickListener);
        } else {
            builder.setActionResource(
                    R.string.alert_ok,
                    clickListener
            );
        }

        final String onDismissLink = info.getAlertCancelUrl();

        // A dismiss handler is added only for a non-empty cancel URL, which is wrapped in a new
        // Nav before opening.
        if (!TextUtils.isEmpty(onDismissLink)) {
            builder.setOnDismissListener(o -> ReplaceInfoUtil.openNav(new Nav(onDismissLink)));
        }

        builder.show();
    }


}
