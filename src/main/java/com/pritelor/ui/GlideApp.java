package com.pritelor.ui;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's Glide entry point. Glide's annotation processor normally generates this class from
 * {@link AzimovAppGlideModule}; this build runs no annotation processors, so it is written here
 * with the entry point that the app's views use. Requests go through the same Glide instance and
 * registry as {@link Glide#with(View)}.
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static RequestManager with(View view) {
        return Glide.with(view);
    }
}
