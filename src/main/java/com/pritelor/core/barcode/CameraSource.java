/*
 * Wraps the android.hardware.Camera API so that a detector receives NV21 preview frames. The
 * Builder writes requested settings into one instance, and start opens the camera that best
 * matches them and installs a preview callback. receive then queues frames on a single-thread
 * executor, guarded by a busy flag. Every call that touches the camera takes cameraLock, so start,
 * stop, release, setFlashMode and doZoom never run at the same time. stop closes the camera but
 * keeps the detector, so start can open it again, while release also waits for the last frame and
 * releases the detector.
 */
package com.pritelor.core.barcode;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the device camera's preview and hands its frames, one at a time on a thread of their own,
 * to the detector. A frame that comes while the last one is still being detected is dropped.
 */
public class CameraSource {
    private final Context context;
    private final Detector<?> detector;
    /**
     * When no camera has this facing, cameraId replaces it with the facing of camera 0, so
     * getCameraFacing reports the camera actually opened.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * The requested size and fps are targets only: createCamera picks the nearest values the
     * camera lists.
     */
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private float requestedFps = 30.0f;
    /**
     * For focusMode and flashMode, null keeps the camera's default, and a mode the camera does not
     * list is skipped without error.
     */
    private String focusMode;
    private String flashMode;

    /**
     * Guards camera and processing for start, stop, release, setFlashMode and doZoom; the frame
     * task never takes it, so release can hold it while waiting for that task.
     */
    private final Object cameraLock = new Object();
    private Camera camera;
    /**
     * Set by createCamera and left in place after stop; 0 means no camera has been opened yet.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Non-null only while the camera runs; receive reads it once into a local, so a concurrent
     * stop cannot null it partway through the call.
     */
    private ExecutorService processing;
    /** The processing executor last started; kept after stop so that release can wait for its frame. */
    private ExecutorService lastProcessing;
    /**
     * True from the moment a frame is accepted until its detection ends, so at most one frame is
     * in flight.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Advanced only for accepted frames; dropped frames get no id.
     */
    private int frameId;

    /** Sets up a camera source for a detector. */
    public static class Builder {
        /**
         * Setters write straight into this instance, so build returns the same object each time
         * and later setter calls still change it.
         */
        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            source = new CameraSource(context, detector);
        }

        /** The camera to use: Camera.CameraInfo.CAMERA_FACING_BACK (0) or _FRONT (1). */
        public Builder setFacing(int facing) {
            if (facing != Camera.CameraInfo.CAMERA_FACING_BACK && facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                throw new IllegalArgumentException("Invalid camera: " + facing);
            }
            source.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            source.requestedWidth = width;
            source.requestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            if (fps <= 0) {
                throw new IllegalArgumentException("Invalid fps: " + fps);
            }
            source.requestedFps = fps;
            return this;
        }

        /** A Camera.Parameters focus mode; null leaves the camera's own. */
        public Builder setFocusMode(String mode) {
            source.focusMode = mode;
            return this;
        }

        /** A Camera.Parameters flash mode; null leaves the camera's own. */
        public Builder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    /** Opens the camera and starts its preview on the surface, sending its frames to the detector. */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            // A second start while running does nothing and keeps the first surface.
            if (camera != null) {
                return this;
            }
            camera = createCamera();
            // If the surface cannot be attached, the camera is released and the field cleared, so
            // the device is not left open and a later start can try again.
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException | RuntimeException e) {
                camera.release();
                camera = null;
                throw e;
            }
            // Each start needs a new executor, because stop shut the previous one down and a
            // shut-down executor accepts no tasks.
            processing = Executors.newSingleThreadExecutor();
            lastProcessing = processing;
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    receive(data);
                }
            });
            // The preview starts only after the callback is installed, so the first frame already
            // reaches receive.
            camera.startPreview();
        }
        return this;
    }

    private Camera createCamera() throws IOException {
        int id = cameraId();
        if (id < 0) {
            throw new IOException("Could not find requested camera.");
        }
        Camera opened = Camera.open(id);
        Camera.Parameters parameters = opened.getParameters();
        // For 1024x768, 1280x720 scores 256+48=304 and 960x720 scores 64+48=112, so 960x720 is
        // chosen.
        Camera.Size size = closest(parameters.getSupportedPreviewSizes());
        if (size != null) {
            previewWidth = size.width;
            previewHeight = size.height;
        } else {
            previewWidth = requestedWidth;
            previewHeight = requestedHeight;
        }
        parameters.setPreviewSize(previewWidth, previewHeight);
        // Camera fps ranges are in frames per second times 1000; a null result keeps the camera's
        // default range.
        int[] range = fpsRange(parameters.getSupportedPreviewFpsRange());
        if (range != null) {
            parameters.setPreviewFpsRange(range[0], range[1]);
        }
        // receive labels every buffer NV21, so the preview format must match it.
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (focusMode != null && supports(parameters.getSupportedFocusModes(), focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null && supports(parameters.getSupportedFlashModes(), flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        opened.setParameters(parameters);
        return opened;
    }

    private int cameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the lowest-index camera with the requested facing.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        if (Camera.getNumberOfCameras() > 0) {
            Camera.getCameraInfo(0, info);
            facing = info.facing;
            return 0;
        }
        return -1;
    }

    private Camera.Size closest(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Adds the width gap and the height gap; strict less-than keeps the earlier size
                // on a tie.
                int diff = Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    private int[] fpsRange(List<int[]> ranges) {
        // 30 fps becomes 30000, so [15000,30000] scores 15000 while [30000,30000] scores 0 and
        // wins; the earlier range wins ties.
        int wanted = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(wanted - range[0]) + Math.abs(wanted - range[1]);
                if (diff < bestDiff) {
                    best = range;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    private static boolean supports(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }

    private void receive(byte[] data) {
        final ExecutorService executor = processing;
        // Drops null buffers, frames that arrive after stop, and any frame while one is in flight;
        // compareAndSet claims the slot atomically, so two callbacks cannot both pass.
        if (data == null || executor == null || !busy.compareAndSet(false, true)) {
            return;
        }
        // Size, id and time are captured on the callback thread, so the task describes this frame
        // even if a later frame or a restart changes the fields.
        final int width = previewWidth;
        final int height = previewHeight;
        final int id = frameId++;
        // Milliseconds since boot, including deep sleep, not wall-clock time.
        final long timestamp = SystemClock.elapsedRealtime();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Frame frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21)
                            .setId(id)
                            .setTimestampMillis(timestamp)
                            .setRotation(Frame.ROTATION_0)
                            .build();
                    detector.receiveFrame(frame);
                } catch (RuntimeException e) {
                    // A failing detector is only logged, so the executor's thread keeps serving
                    // later frames.
                    android.util.Log.e("CameraSource", "Exception thrown from receiver.", e);
                } finally {
                    // Cleared in finally so that an exception cannot leave busy set and block
                    // every later frame.
                    busy.set(false);
                }
            }
        });
    }

    /** Stops the preview and closes the camera; start opens it again. */
    public void stop() {
        synchronized (cameraLock) {
            if (processing != null) {
                // shutdown, not shutdownNow, lets a frame already being detected finish; nulling
                // processing makes receive drop new frames.
                processing.shutdown();
                processing = null;
            }
            if (camera != null) {
                // The preview is stopped and the callback cleared before release, so no frame
                // reaches a released camera.
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }
    }

    /** Stops the camera and releases the detector. */
    public void release() {
        synchronized (cameraLock) {
            // Read before stop, which nulls processing; lastProcessing still points at that
            // executor.
            ExecutorService running = lastProcessing;
            stop();
            if (running != null) {
                try {
                    // Waits with no practical limit for the frame in flight, so the detector is
                    // not released while it runs; cameraLock stays held, blocking other camera
                    // calls meanwhile.
                    running.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the detector is released anyway.
                    Thread.currentThread().interrupt();
                }
            }
            detector.release();
        }
    }

    /** The preview size the camera runs at, or null before it is started. */
    public int[] getPreviewSize() {
        // Returns a new array on each call.
        return previewWidth == 0 ? null : new int[]{previewWidth, previewHeight};
    }

    public int getCameraFacing() {
        return facing;
    }

    /** Sets the flash mode of the running camera; false when it does not support it. */
    public boolean setFlashMode(String mode) {
        synchronized (cameraLock) {
            // Fails when no camera runs or mode is null; the stored flashMode changes only on
            // success, and createCamera applies it again after a restart.
            if (camera != null && mode != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (supports(parameters.getSupportedFlashModes(), mode)) {
                    parameters.setFlashMode(mode);
                    camera.setParameters(parameters);
                    flashMode = mode;
                    return true;
                }
            }
            return false;
        }
    }

    /** Zooms the running camera by the scale of a pinch; returns the zoom level now set. */
    public int doZoom(float scale) {
        synchronized (cameraLock) {
            if (camera == null) {
                // Returns 0 both when no camera runs and when zoom is unsupported.
                return 0;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return 0;
            }
            int max = parameters.getMaxZoom();
            // A pinch out adds a tenth of the zoom range per unit of scale, and a pinch in
            // multiplies the 1-based level. With max 30 and zoom 4: scale 1.2 gives 5+3.6=8.6,
            // rounded to 9, level 8; scale 0.5 gives 2.5, rounded to 3, level 2.
            int current = parameters.getZoom() + 1;
            float next = scale > 1 ? current + scale * (max / 10f) : current * scale;
            // Clamped to 0..max, the range that setZoom accepts.
            int zoom = Math.max(0, Math.min(max, Math.round(next) - 1));
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
            return zoom;
        }
    }
}
