/*
 * Shows one image full screen from the nav's target url, with a progress view visible until
 * loading ends. onViewCreated looks up the image and progress views. onActivityCreated, which the
 * fragment lifecycle runs after it, hands them to ImageUtil to load the url.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.util.ImageUtil;

/**
 * Full screen image view
 * <p/>
 * Takes a url and displays the image
 */
public class View_Image_Fragment extends AzimovFragmentImpl {

    private ImageView imageView;
    private View progressView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get the url
        String url = getNav().getTargetUrl();

        // load the image, hide progress when done
        ImageUtil.PopulateImageView u = ImageUtil.PopulateImageView.ofUrl(imageView, url);
        // The progress view is hidden whether the load succeeded or failed; the success flag is
        // ignored.
        u.setOnFinish(new OnFinishListener() {

            @Override
            public void onFinish(Boolean success) {
                // hide
                progressView.setVisibility(View.GONE);
            }
        });
        // Loading begins only here, after the finish listener has been set.
        u.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // views
        imageView = view.findViewById(R.id.image_view);
        progressView = view.findViewById(R.id.image_progress);
    }

}
