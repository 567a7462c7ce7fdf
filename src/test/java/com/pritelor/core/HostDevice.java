package com.pritelor.core;

import android.app.Application;
import android.content.pm.FeatureInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.selbero.azimov.model.Model;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * The device the app runs on, where Robolectric's host differs from a phone in ways the app's code
 * notices: free storage (ShadowStatFs answers 0 blocks for every path it was not told about), a
 * network that is not roaming (the default is a cellular network without NET_CAPABILITY_NOT_ROAMING),
 * no Chrome to bind a custom-tabs service in (the host "binds" any service), and a GPU (the host
 * reports no OpenGL ES version, which the app reads as ES 1, too old for a map). Here: wifi, the
 * host disk's real free space for the app's files, no custom-tabs browser, OpenGL ES 3.2.
 */
public final class HostDevice {

    private HostDevice() {
    }

    public static void onWifiWithDiskSpace() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);

        File files = new File(Model.getFilesPath(app));
        int blocks = (int) Math.min(Integer.MAX_VALUE, new File("/").getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        for (File folder : new File[] {new File("/"), files, new File(files, "schedule"), new File(files, "attendee")}) {
            ShadowStatFs.registerStats(folder.getAbsolutePath(), blocks, blocks, blocks);
        }

        Shadows.shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");

        FeatureInfo gpu = new FeatureInfo();
        gpu.reqGlEsVersion = 0x00030002;
        Shadows.shadowOf(app.getPackageManager()).addSystemAvailableFeature(gpu);
    }
}
