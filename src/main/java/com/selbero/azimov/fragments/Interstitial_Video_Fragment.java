/*
 * Plays a video interstitial from the navigation's alternate foreground URL and moves to the
 * redirect target when playback completes. Playback starts in onActivityCreated, using the video
 * view found in onViewCreated.
 */
package com.selbero.azimov.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.util.regex.Pattern;

import com.selbero.azimov.R;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;

/**
 * Fragment for Video Interstitials
 */
public class Interstitial_Video_Fragment extends Interstitial_Fragment {

    private VideoView videoView;
    private String videoExtension = ".mp4";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Uses nav and videoView, which are assigned in onViewCreated, so both must be set before this runs.
        super.onActivityCreated(savedInstanceState);

        String videoUrl = nav.getInterstitialFgUrlAlt();

        Uri videoUri = null;

        if(videoUrl.toLowerCase().endsWith(videoExtension)){
            videoUri = Uri.parse(videoUrl);
        }else{
            videoUrl = Theme.getString(videoUrl).replaceFirst("(?i)"+Pattern.quote(videoExtension), "");

            String packageName = getActivity().getPackageName();

            videoUri = Uri.parse( "android.resource://" + packageName + "/" + this.getResources().getIdentifier(videoUrl, "raw", packageName ) );
        }

        videoView.setVideoURI( videoUri );

        // Completion goes to the redirect; there is no skip control.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                navigateNext();
            }
        });

        videoView.start();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.w0, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoView = view.findViewById(R.id.a8);
    }
}
