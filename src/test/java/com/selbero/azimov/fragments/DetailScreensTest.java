package com.selbero.azimov.fragments;

import static com.selbero.azimov.fragments.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pritelor.core.barcode.CameraSource;
import com.pritelor.core.barcode.CameraSourcePreview;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Prefs;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Part B's detail and single screens, each opened through its Nav route as the app opens it. */
@RunWith(AppTestRunner.class)
@Config(shadows = HostWebView.class)
public class DetailScreensTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/DetailScreensTest/state.json"), true);
    }

    @After
    public void leaveTheScreen() {
        Screens.close();
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void aSessionShowsItsDetails() throws Exception {
        shows("/event/1", Fragment.class, "Opening Keynote", "Reminder", "Rate this session", "How would you rate this session?");
    }

    @Test
    public void anExhibitorShowsItsDetails() throws Exception {
        shows("/index/5", Fragment.class, "Northwind Labs");
    }

    @Test
    public void aVenueShowsItsDetails() throws Exception {
        shows("/venue/1", Fragment.class, "Main Hall");
    }

    @Test
    public void theSettingsOpen() throws Exception {
        shows("/settings", Settings_Fragment.class);
    }

    @Test
    public void theAboutPageShowsTheEvent() throws Exception {
        shows("/about", About_Fragment.class, "Two days of talks and an exhibition hall at the Harbour Centre.");
    }

    @Test
    public void aWebPageOpens() throws Exception {
        shows("/html?target_url=http%3A%2F%2F127.0.0.1%3A8089%2Fsponsors%2F1", WebView_Fragment.class);
    }

    @Test
    public void theFeedbackFormsOpen() throws Exception {
        shows("/feedback", FeedbackViewPager_Fragment.class);
    }

    @Test
    public void anImageOpens() throws Exception {
        shows("/view_image?image_url=http%3A%2F%2F127.0.0.1%3A8089%2Fimages%2Fa.png", View_Image_Fragment.class);
    }

    @Test
    public void aVideoOpens() throws Exception {
        shows("/video?target_url=http%3A%2F%2F127.0.0.1%3A8089%2Fvideos%2Fa.mp4", VideoPlayer_F.class);
    }

    @Test
    public void anInterstitialImageOpens() throws Exception {
        shows("/interstitial_image?interstitial_fg_url=http%3A%2F%2F127.0.0.1%3A8089%2Fimages%2Fa.png", Interstitial_Image_Fragment.class);
    }


    @Test
    public void anInterstitialVideoOpens() throws Exception {
        shows("/interstitial_video?interstitial_fg_url=http%3A%2F%2F127.0.0.1%3A8089%2Fvideos%2Fa.mp4", Interstitial_Video_Fragment.class);
    }

    @Test
    public void aScannedBadgeAndACodeReachTheirScreens() throws Exception {
        assertEquals("BADGE-1042", scan("/scanner", R.id.y1, "BADGE-1042", true));
        // the camera is not allowed at first: the scanner asks, and starts once it is
        assertEquals("https://example.org/game/7", scan("/barcode_scanner?message=Scan%20the%20code", R.id.v, "https://example.org/game/7", false));
    }

    /**
     * Opens the scanner route and plays the device: the preview's surface comes, the back camera
     * shows a QR code of the text. Returns the code the screen kept once it closed.
     */
    private static String scan(String route, int container, String text, boolean allowed) throws Exception {
        if (allowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        }
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        FragmentActivity activity = Screens.open(route);
        Fragment scanner = Screens.screen(activity).getChildFragmentManager().findFragmentById(container);
        assertTrue(route + " embeds " + scanner, scanner instanceof GoogleBarcodeScanner_Fragment);
        if (!allowed) {
            assertTrue(Screens.text(activity).contains("The camera could not be started."));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            Screens.screen(activity).onRequestPermissionsResult(8, new String[]{Manifest.permission.CAMERA},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        CameraSourcePreview preview = scanner.getView().findViewById(R.id.camera_preview);
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        CameraSource source = ReflectionHelpers.getField(scanner, "cameraSource");
        Camera camera = ReflectionHelpers.getField(source, "camera");
        int[] size = source.getPreviewSize();
        byte[] frame = new byte[size[0] * size[1] * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        int side = Math.min(size[0], size[1]);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                frame[y * size[0] + x] = code.get(x, y) ? (byte) 0 : (byte) 255;
            }
        }
        String kept = "";
        for (int i = 0; i < 100 && kept.isEmpty(); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            Screens.idle(100);
            kept = Prefs.getDefault().getString2("pref_scanner_code", "");
        }
        return kept;
    }
}
