/*
 * Plays a video on a TextureView that is stretched to the view's width. setVideo must be called
 * before the texture's surface becomes available, because onSurfaceTextureAvailable reads the
 * source at that moment. It creates a MediaPlayer, loads either a URL or an asset and prepares
 * asynchronously. When preparation finishes, fitVideoAndStart resizes the texture to the measured
 * width and the video's aspect ratio, then starts playback. When the surface is destroyed the
 * player is stopped and released.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selbero.azimov.util.Log;

import java.io.IOException;

/**
 * A video view, based on a texture view.
 */
public class AzimovVideoView extends RelativeLayout implements TextureView.SurfaceTextureListener {

    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    private String videoSource;

    public AzimovVideoView(Context context) {
        super(context);
        initTextureView(context);
    }

    private void initTextureView(Context context) {
        textureView = new TextureView(context);
        // Starts at 1x1 pixels until the video size is known in fitVideoAndStart.
        textureView.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
        textureView.setSurfaceTextureListener(this);
        addView(textureView);
    }

    private void fitVideoAndStart(MediaPlayer mediaPlayer) {
        final int vWidth = mediaPlayer.getVideoWidth();
        final int vHeight = mediaPlayer.getVideoHeight();
        // Height-to-width ratio; example: a 1920x1080 video in a view measured 1080px wide gives
        // 0.5625, so the texture becomes 1080x607.
        final float vVideoRatio = vHeight / (float) vWidth;
        final int vScreenWidth = getMeasuredWidth();

        final ViewGroup.LayoutParams textureViewLayoutParams = textureView.getLayoutParams();

        textureViewLayoutParams.width = vScreenWidth;
        textureViewLayoutParams.height = (int) (vScreenWidth * vVideoRatio);
        textureView.setLayoutParams(textureViewLayoutParams);

        mediaPlayer.start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        final Surface vSurface = new Surface(surface);
        try {
            mediaPlayer = new MediaPlayer();
            // Sources beginning with "http" are streamed by the player; any other value is opened
            // as an asset path.
            if (videoSource.startsWith("http")) {
                mediaPlayer.setDataSource(videoSource);
            } else {
                AssetFileDescriptor vAfd = getContext().getAssets().openFd(videoSource);
                try {
                    mediaPlayer.setDataSource(vAfd.getFileDescriptor(), vAfd.getStartOffset(),
                            vAfd.getLength());
                } finally {
                    // The finally block closes the descriptor even when setDataSource throws.
                    vAfd.close();
                }
            }
            mediaPlayer.setSurface(vSurface);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> fitVideoAndStart(mp));
        } catch (IllegalArgumentException | IllegalStateException | SecurityException | IOException e) {
            // On failure only a log entry is made; any player already created stays in the field
            // and is released in onSurfaceTextureDestroyed.
            Log.debugWithThrowable("com.selbero.azimov.view.AzimovVideoView",
                    "Error while playing video", e);
        } finally {
            // The player keeps its own reference to the surface once set.
            vSurface.release();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException when the player was never prepared; catching
                // it lets release always run.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // Not prepared yet; release below is enough.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * The source must be non-null when the surface appears, because startsWith is called on it
     * without a check.
     */
    public void setVideo(String videoSource) {
        this.videoSource = videoSource;
    }

}
