package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ortiz.touchview.TouchImageView;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ImageUtil;

/**
 * Simple pinch-to-zoom support for an image.
 */
public class ZoomImage_Fragment extends AzimovFragmentImpl {
    private TouchImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Created in code with no layout; the instance is kept so onViewCreated can load the image into it.
        imageView = new TouchImageView(container.getContext());
        return imageView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get info from nav
        Nav nav = getNav();
        // Assumes a nav is present. The image url comes from it, and start() begins loading into
        // the view.
        String imageUrl = nav.getImageUrl();

        // set up image view helper
        ImageUtil.PopulateImageView populateImageView
                = ImageUtil.PopulateImageView.ofUrl(imageView, imageUrl);
        populateImageView.start();
    }
}
