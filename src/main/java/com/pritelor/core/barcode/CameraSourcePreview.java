/*
 * Ties a CameraSource to a SurfaceView this view creates itself. start records the request and the
 * surface callback records that the surface exists; startIfReady starts the camera only once both
 * are set, whichever comes second. After starting, it gives the overlay the preview size and
 * facing, and onLayout gives every child one box matching the preview's aspect. stop and release
 * forward to the camera source, and release also drops it.
 */
package com.pritelor.core.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera's preview on a surface and lays the overlay out over it. The camera source
 * starts once both a source is given and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {
    private final SurfaceView surfaceView;
    /**
     * Set by start when a source is given and cleared only after the camera starts, so a request
     * made before the surface exists is carried out in surfaceCreated.
     */
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay<?> overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay<?> overlay) throws IOException {
        this.overlay = overlay;
        // Passing null stops the previous source before it is dropped; that source is not
        // released.
        if (cameraSource == null) {
            stop();
        }
        this.cameraSource = cameraSource;
        if (cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * After release, start must be given a source again.
     */
    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            // If this throws, startRequested stays true, so the next surfaceCreated tries again.
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                int[] size = cameraSource.getPreviewSize();
                if (size != null) {
                    if (getContext().getResources().getConfiguration().orientation
                            == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                        // the preview is turned upright in portrait, which swaps its sides
                        overlay.setCameraInfo(size[1], size[0], cameraSource.getCameraFacing());
                    } else {
                        overlay.setCameraInfo(size[0], size[1], cameraSource.getCameraFacing());
                    }
                }
                // Removes graphics left from an earlier run.
                overlay.clear();
            }
            startRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException | RuntimeException e) {
                // Failures are logged here because a SurfaceHolder.Callback method cannot throw
                // checked exceptions.
                android.util.Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // The camera is not stopped here; a pending start waits for the next surfaceCreated.
            surfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (cameraSource != null && cameraSource.getPreviewSize() != null) {
            int[] size = cameraSource.getPreviewSize();
            // the preview is turned upright in portrait, which swaps its sides
            int previewWidth = size[1];
            int previewHeight = size[0];
            if (previewWidth > 0 && height > 0 && width > 0) {
                // Keeps the full width and shrinks the height to the preview's aspect: a 1080x2000
                // view over a 1024x768 preview (768 wide upright) gets min(2000,
                // 1080/768*1024=1440) = 1440.
                height = Math.min(height, (int) ((float) width / previewWidth * previewHeight));
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            // The surface and the overlay get the same box from the top-left, so overlay
            // coordinates line up with the preview.
            getChildAt(i).layout(0, 0, width, height);
        }
    }
}
