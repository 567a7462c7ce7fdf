package com.selbero.azimov.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

/**
 * A fragment for playing videos
 * <p>
 * Assumes a VideoView on the view returned by {@link #onCreateView(LayoutInflater,
 * ViewGroup, Bundle)}
 */
public class VideoPlayer_F extends AzimovFragmentImpl {

    /**
     * The video
     */
    private VideoView videoView;

    /**
     * The video uri
     */
    private String videoUri;

    /**
     * Listener for playback completion
     */
    private MediaPlayer.OnCompletionListener completionListener;

    @Override
    protected boolean isThemed() {
        return false;
    }

    /**
     * Shows or hides the progress view
     *
     * @param b true to show, false to hide
     */
    private void setProgressVisible(boolean b) {
        // The view may be gone, for example when onPrepared fires late, so null is skipped.
        View v = getView();
        if (v != null) {
            v.findViewById(R.id.video_progress).setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // videoView is only set in onViewCreated, so this can run before it exists.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get the view
        videoView = view.findViewById(R.id.video_view);

        // see if we need to use a local uri
        if (!TextUtils.isEmpty(getNav().getTargetUrl())) {
            // The target url is taken as the name of a raw resource in this app's package.
            videoUri = "android.resource://" + Controller.getAppContext().getPackageName() + "/raw/" + getNav().getTargetUrl();
        }

        // play the video, when the nav names one
        if (videoUri != null) {
            setupPlayer();
        }
    }

    /**
     * Setups and plays the video
     */
    protected void setupPlayer() {
        Uri video = Uri.parse(videoUri);
        final MediaController mediaController = new MediaController(videoView.getContext());
        mediaController.setAnchorView(videoView);

        videoView.setMediaController(mediaController);
        videoView.setVideoURI(video);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                setProgressVisible(false);
            }
        });

        videoView.requestFocus();

        // A host activity that implements the listener takes priority over completionListener.
        if (getActivity() instanceof MediaPlayer.OnCompletionListener) {
            videoView.setOnCompletionListener((MediaPlayer.OnCompletionListener) getActivity());
        } else if (completionListener != null) {
            videoView.setOnCompletionListener(completionListener);
        }

        // show progress until prepared
        setProgressVisible(true);
    }
}
