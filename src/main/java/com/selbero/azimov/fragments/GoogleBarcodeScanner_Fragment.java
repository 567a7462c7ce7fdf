/*
 * Scans barcodes with the back camera using the Play Services vision detector and passes the value
 * it reads to a callback set by the host. Once the camera permission is held, startCamera builds
 * the detector and the CameraSource. startCameraSource, called from onResume or the permission
 * result, starts the preview; onPause stops it and onDestroyView and onDestroy release it.
 * Detected barcodes are drawn on the overlay and reported to handleResult on the main thread,
 * which reads the raw value of the overlay's first graphic. Touches go to a scale detector for
 * zoom and a gesture detector, where a double tap toggles the torch and a single tap tries to read
 * a result.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.pritelor.core.barcode.BarcodeGraphic;
import com.pritelor.core.barcode.BarcodeResult;
import com.pritelor.core.barcode.BarcodeResultCallback;
import com.pritelor.core.barcode.BarcodeTrackerFactory;
import com.pritelor.core.barcode.CameraSource;
import com.pritelor.core.barcode.CameraSourcePreview;
import com.pritelor.core.barcode.GraphicOverlay;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

public class GoogleBarcodeScanner_Fragment extends Fragment implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "Barcode-reader";

    // cameras
    private CameraSource cameraSource;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;
    private CameraSourcePreview cameraPreview;
    private TextView statusText;
    private SwitchCompat torchSwitch;
    /**
     * The last result sent to resultCallback; handleResult compares against it by reference.
     */
    private BarcodeResult lastResult = null;

    // permissions
    private final DangerousPermissionHelper cameraPermission = new DangerousPermissionHelper(Manifest.permission.CAMERA);

    // detectors
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    // result callback
    private BarcodeResultCallback resultCallback;

    /**
     * Start the camera
     */
    @SuppressLint("InlinedApi")
    private void startCamera(boolean continousAutoFocus, boolean showTorch) {
        Context context = Controller.getAppContext();
        // A new detector on each call. The tracker factory draws detected barcodes on
        // graphicOverlay and reports them through the inner callback.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();

        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(graphicOverlay, new BarcodeResultCallback() {
            @Override
            public void onBarcodeResult(final BarcodeResult barcode) {
                // handleResult runs on the main thread, the same thread as the tap handling, so
                // lastResult and resultCallback are only used there.
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        handleResult(barcode);
                    }
                });
            }
        });
        // MultiProcessor gives each tracked barcode its own tracker from the factory.
        barcodeDetector.setProcessor( new MultiProcessor.Builder<>(barcodeFactory).build());

        // The camera source is still built when the detector is not operational; the user only
        // sees a long toast.
        if (!barcodeDetector.isOperational()) {
            Log.error(TAG, "Detector dependencies are not yet available.");

            AlertUtil.createToast()
                     .setMessageResource(R.string.barcode_detector_unavailable)
                     .setDuration(IAlertBuilder.Duration.LONG)
                     .show();
        }

        CameraSource.Builder builder = new CameraSource.Builder(context, barcodeDetector);
        // back-facing camera
        builder.setFacing(0);
        builder.setRequestedPreviewSize(1600, 1600);
        builder.setRequestedFps(30.0f);
        // Both call sites pass true and false, so continuous-picture focus is requested and null
        // is passed for the flash mode at start.
        builder.setFocusMode(continousAutoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        builder.setFlashMode(showTorch ? Camera.Parameters.FLASH_MODE_TORCH : null);

        cameraSource = builder.build();

    }

    /**
     * Reads the detected barcode and passes it to the callback. Returns true once a result
     * has been read, so the tap is consumed.
     */

    private boolean handleResult(BarcodeResult detectedResult) {
        // From a detector report, detectedResult is a new object that differs from lastResult, so
        // the overlay is read. From a single tap, detectedResult is lastResult itself: with no
        // earlier result both are null and the overlay is read, but once a result exists the check
        // fails and nothing is sent again.
        if (detectedResult == null || detectedResult != lastResult) {
            // The value comes from the overlay's first graphic rather than from the result passed
            // in.
            BarcodeGraphic graphic = graphicOverlay.getFirstGraphic();
            if (graphic != null) {
                // Load the barcode or QR code
                Barcode barcode = graphic.getBarcode();
                if (barcode != null) {
                    // A new BarcodeResult each time, so the next detector report never matches it
                    // by reference.
                    lastResult = new BarcodeResult(barcode.rawValue);
                    // resultCallback must be set through setResultCallback before any barcode is
                    // read.
                    resultCallback.onBarcodeResult(lastResult);
                } else {
                    Log.verbose(TAG, "barcode data is null");
                }
            } else {
                Log.verbose(TAG, "no barcode detected");
            }
        }
        // Returns true once any result has been sent, even if this call sent nothing.
        return lastResult != null;
    }

    /**
     * Start the actual camera source
     */
    @SuppressLint("MissingPermission")
    private void startCameraSource() {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                Controller.getAppContext());
        // If Play Services are missing or unusable, an error dialog is shown, but the start below
        // still runs.
        if (code !=    ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, 9001);
            dlg.show();
        }

        // cameraSource is null until startCamera has run with the permission held, and again after
        // a failed start or onDestroyView.
        if (cameraSource != null && cameraPermission.hasPermission()) {
            try {
                cameraPreview.start(cameraSource, graphicOverlay);
            } catch (Exception e) {
                Log.debugWithThrowable(TAG, "Unable to start camera source.", e);
                // A failed start releases and clears the source, so the status text is shown
                // instead of the preview.
                cameraSource.release();
                cameraSource = null;
            }
        }

        // do setup regarding display
        if (statusText != null && cameraPreview != null) {
            if (cameraSource == null) {
                statusText.setVisibility(View.VISIBLE);
                cameraPreview.setVisibility(View.GONE);
            } else {
                statusText.setVisibility(View.GONE);
                cameraPreview.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.barcode_scanner,
                                container, false);
    }


    /**
     * Stops the camera.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview but keeps the source, so onResume can start it again.
        if (cameraPreview != null) {
            cameraPreview.stop();
        }
    }

    /**
     * Release resources for cameraSource
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraPreview != null) {
            // Also released when the fragment is destroyed.
            cameraPreview.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the keep-screen-on flag that onViewCreated set.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (cameraPreview != null) {
            cameraPreview.release();
        }
        // Without a source, a new view needs startCamera again, which onViewCreated calls when the
        // permission is held.
        cameraSource = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // 8 is the request code passed in onViewCreated.
        if (requestCode == 8) {
            if (cameraPermission.isGranted(grantResults)) {
                Log.verbose(TAG, "Camera permission granted - initialize the camera source");
                // onViewCreated skipped building the source without the permission, so it is built
                // here and started right away.
                startCamera(true, false);
                startCameraSource();
            }else{
                cameraPermission.handleDenied(grantResults, getActivity());
            }
        }
    }

    /**
     * Restarts the camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Without the permission nothing starts here; the permission result handles the first
        // start.
        if (cameraPermission.hasPermission()) {
            startCameraSource();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // keep screen on in case of camera use
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // setup the camera view
        cameraPreview = view.findViewById(R.id.camera_preview);
        statusText = view.findViewById(R.id.camera_status);
        torchSwitch = view.findViewById(R.id.torch_switch);
        // The view with id graphic_overlay must be a GraphicOverlay for this cast to hold.
        graphicOverlay = (GraphicOverlay<BarcodeGraphic>) view.findViewById(R.id.graphic_overlay);

        // start the camera if permitted, otherwise ask for the permission
        if (cameraPermission.hasPermission()) {
            // Only builds the source; onResume starts it.
            startCamera(true, false);
        } else {
            cameraPermission.requestPermission(
                    R.string.camera_permission_rationale,
                    this,
                    8);
        }

        // setup the detectors
        gestureDetector = new GestureDetector(Controller.getAppContext(), new CaptureGestureListener());
        // Both detectors are fed from onTouch with the raw touch events.
        scaleDetector = new ScaleGestureDetector(Controller.getAppContext(), new ScaleListener());

        // attach detectors to view
        view.setOnTouchListener(this);

        // add listener to switch
        torchSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * The callback used once a result has been determined
     * @param callback the callback
     */
    public void setResultCallback(BarcodeResultCallback callback) {
        // Must be called before any barcode is read, since handleResult calls the callback
        // directly.
        this.resultCallback = callback;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the torch switch is handled here. Without a source, the switch still changes state
        // but the flash does not.
        if (buttonView.equals(torchSwitch)) {
            if (cameraSource != null) {
                cameraSource.setFlashMode(isChecked ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            }
        }
    }

    /**
     * Our gesture listener we use for double tap.
     */
    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // toggle the torch
            if (torchSwitch != null) {
                // Flipping the switch calls onCheckedChanged, which sets the flash mode.
                torchSwitch.setChecked(!torchSwitch.isChecked());
            }

            return true;
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap returns true once any result has been sent. Before that, it tries to read the
            // overlay's first graphic.
            return handleResult(lastResult) || super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Our custom scale listener for scaling the image.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the scale gesture go ahead.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false keeps the detector accumulating from the gesture start, so the
            // factor read in onScaleEnd covers the whole pinch.
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (cameraSource != null) {
                // Zoom is applied once per pinch, when the fingers lift.
                cameraSource.doZoom(detector.getScaleFactor());
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Both detectors are called every time, with no short-circuit, so each sees the full
        // stream of events.
        boolean b = scaleDetector.onTouchEvent(e);
        boolean c = gestureDetector.onTouchEvent(e);
        return b || c;
    }
}
