/*
 * Builds a diagnostic list of beacon readiness checks off the main thread and shows it in the
 * attached view. loadStatus hands buildStatusList to the ThreadManager executor; that method adds
 * global rows, then adds each of two optional delegate sections only when that delegate's class
 * can be loaded. Each section runs the device and OS-version check and adds either Bluetooth LE
 * and security patch rows or the values that explain a refusal. The finished list is posted to the
 * main thread and shown only if a view is attached; every load builds a fresh list.
 */
package com.pritelor.beacon.debug;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.beacon.BeaconDelegateManager;
import com.pritelor.config.CONFIG;
import com.pritelor.core.interfaces.IMvpLceView;
import com.pritelor.core.model.Product;
import com.pritelor.core.presenter.MvpPresenter;
import com.pritelor.core.util.DeviceUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Beacon status presenter
 */
class BeaconStatusPresenter extends MvpPresenter<IMvpLceView<List<Object>>> {

    /**
     * Turns a JSON array of objects with sdk and security_patch fields into a map from SDK level
     * to minimum patch date. Entries that are not objects, have an sdk of zero or below (optInt
     * gives 0 when the field is missing or not numeric, while a quoted number such as "23" is
     * coerced), lack a patch string, or hold an unparsable date are skipped. A later entry for the
     * same SDK replaces an earlier one, and malformed JSON as a whole yields an empty map.
     */
    private SparseArray<Date> parseSdkPatches(String json) {
        SparseArray<Date> sdkPatches = new SparseArray<>();

        try {
            JSONArray array = new JSONArray(json);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            for (int i=0; i<array.length(); i++) {
                JSONObject patch = array.optJSONObject(i);

                if (patch == null) {
                    continue;
                }

                int sdk = patch.optInt("sdk");

                if (sdk <= 0) {
                    continue;
                }

                String patchString = patch.optString("security_patch");

                if (TextUtils.isEmpty(patchString)) {
                    continue;
                }

                Date parsed = null;

                try {
                    parsed = format.parse(patchString);
                } catch (Exception e) {
                    parsed = null;
                }

                if (parsed != null) {
                    sdkPatches.put(sdk, parsed);
                }
            }
        } catch (JSONException ignore) {
        }

        return sdkPatches;
    }

    /**
     * Reports whether the device declares the Bluetooth Low Energy hardware feature, regardless of
     * whether Bluetooth is switched on.
     */
    private boolean hasBluetoothLe() {
        return Controller.getInstance().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Is version supported
     *
     * @param supported - supported
     * @param denied - denied
     * @return - true if the version is supported otherwise false
     */
    private boolean isVersionSupported(String supported, String denied) {
        // An empty or null string means that check is skipped; entries are split on commas without
        // trimming, so " ABC" with a leading space never matches.
        String[] androidDevices = TextUtils.isEmpty(supported) ? null : supported.split(",");
        String[] deniedDevices = TextUtils.isEmpty(denied) ? null : denied.split(",");
        boolean scanAllowed = true;

        // The deny list is checked first and wins: release "9" against "8.0,9" is an exact match
        // and refuses scanning whatever the model.
        if ((scanAllowed) && (deniedDevices != null)) {
            for (String device : deniedDevices) {
                if (Build.VERSION.RELEASE.equals(device)) {
                    scanAllowed = false;
                    break;
                }
            }
        }

        // Without a device list every device is allowed
        if ((scanAllowed) && (androidDevices != null)) {
            // With an allow list, scanning is refused unless the model starts with some entry;
            // model "ABC-100" passes for entry "ABC".
            scanAllowed = false;

            for (String androidDevice : androidDevices) {
                if (Build.MODEL.startsWith(androidDevice)) {
                    scanAllowed = true;
                    break;
                }
            }
        }

        return scanAllowed;
    }

    /**
     * Add security patch items to list
     *
     * @param list - beacon status item list
     * @param minimumSecurityPatchJson - minimum patch levels
     */
    private void addSecurityPatchItems(List<Object> list, String minimumSecurityPatchJson) {
        // Only the current SDK's entry is used; with the default JSON an SDK 23 device gets three
        // rows, while any other level finds no entry and nothing is added.
        SparseArray<Date> patches = parseSdkPatches(minimumSecurityPatchJson);
        int currentSdk = Build.VERSION.SDK_INT;
        Date minimumSupported = patches.get(currentSdk);

        if (minimumSupported != null) {
            // All three rows share this one result as their active flag, so they turn active or
            // inactive together.
            boolean securityPatchSupported = DeviceUtil.isSecurityPatchUpToDate(currentSdk, minimumSupported);

            list.add(new BeaconStatusItem("Meets security patch support",
                    securityPatchSupported ? "Patched" : "Un-patched", securityPatchSupported));
            list.add(new BeaconStatusItem("Device security patch",
                        Build.VERSION.SECURITY_PATCH, securityPatchSupported));
            list.add(new BeaconStatusItem("Minimum security patch for this OS",
                    new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                .format(minimumSupported), securityPatchSupported));
        }
    }

    /**
     * Class.forName either returns a class or throws, so this is true exactly when the named
     * delegate class can be loaded.
     */
    private boolean hasArubaDelegate() {
        try {
            return Class.forName("com.pritelor.arubabeacons.ArubaBeaconServiceDelegate")
                        != null;
        } catch (ClassNotFoundException ignore) {
        }

        return false;
    }

    /**
     * Same class-presence test as hasArubaDelegate, for the other delegate class.
     */
    private boolean hasGimbalDelegate() {
        try {
            return Class.forName("com.pritelor.gimbal.GimbalBeaconDelegate")
                    != null;
        } catch (ClassNotFoundException ignore) {
        }

        return false;
    }

    /**
     * Build status list
     */
    private void buildStatusList() {
        // Runs on the executor thread started by loadStatus, so it may block on settings and
        // system queries; views are touched only at the end.
        int androidSdk = Build.VERSION.SDK_INT;
        List<Object> list = new ArrayList<>();

        list.add(new BeaconStatusHeader("Global Settings"));

        BeaconDelegateManager delegateManager = Product.getInstance()
                .getAppComponent(BeaconComponent.class).getBeaconDelegateManager();
        boolean bluetoothActive = Util.isBluetoothEnabled();
        boolean bluetoothLowEnergySupported = hasBluetoothLe();
        boolean hasGimbal = hasGimbalDelegate();
        boolean hasAruba = hasArubaDelegate();

        // For config rows the value column shows the setting's key name, while the checkbox and
        // color carry the actual boolean.
        list.add(new BeaconStatusItem("Beacon config", "CONFIG_beacon_all_enable",
                CONFIG.isBeaconAllEnable()));
        list.add(new BeaconStatusItem("Beacon service", delegateManager.hasServices() ? "Service(s) setup"
                    : "No services setup", delegateManager.hasServices()));
        list.add(new BeaconStatusItem("Gimbal beacons",
                    hasGimbal ? "Gimbal included in the build" : "Gimbal not in the build", hasGimbal));
        list.add(new BeaconStatusItem("Aruba beacons",
                hasAruba ? "Aruba included in the build" : "Aruba not in the build", hasAruba));
        list.add(new BeaconStatusItem("Device Bluetooth", bluetoothActive ?
                            "Enabled" : "Disabled", bluetoothActive));
        list.add(new BeaconStatusItem("Location alerts",
                    delegateManager.isAvailable() ? "User enabled" : "User disabled",
                    delegateManager.isAvailable()));

        if (hasAruba) {
            list.add(new BeaconStatusHeader("Aruba Settings"));
            list.add(new BeaconStatusItem("Aruba config", "CONFIG_beacon_meridian_enable",
                    Settings.getBoolean("CONFIG_beacon_meridian_enable", Boolean.FALSE).booleanValue()));

            String apiKey = Settings.getString("AUTH_meridian_app_key");

            // The row shows the stored setting itself and counts as active only when it is
            // non-empty.
            list.add(new BeaconStatusItem("AUTH_meridian_app_key", apiKey,
                    !TextUtils.isEmpty(apiKey)));
            list.add(new BeaconStatusItem("Internet access",
                    NetworkUtil.isNetworkAvailable() ? "Connected" : "No connection",
                    NetworkUtil.isNetworkAvailable()));

            String supportedAndroidDevices = Settings.getString("CONFIG_beacon_meridian_android_devices");
            // The empty default means no OS version is denied when this key is absent.
            String androidOsVersions = Settings.getStringWithDefault("CONFIG_beacon_meridian_android_denied_os_versions", "");
            boolean scanAllowed = isVersionSupported(supportedAndroidDevices, androidOsVersions);

            list.add(new BeaconStatusItem("Android version (" + androidSdk + ")",
                                    scanAllowed ? "Supported" : "Not supported", scanAllowed));

            // When scanning is allowed, hardware and patch readiness are shown; otherwise the
            // three inputs to the version check are listed so the refusal can be traced.
            if (scanAllowed) {
                list.add(new BeaconStatusItem("Bluetooth Low Energy",
                            bluetoothLowEnergySupported ? "Supported" : "Not supported",
                            bluetoothLowEnergySupported));

                // The default JSON holds one entry keyed to SDK 23.
                addSecurityPatchItems(list, Settings.getStringWithDefault("CONFIG_beacon_meridian_android_minimum_security_patch",
                                    "[ { \"sdk\":\"23\", \"security_patch\":\"2016-03-01\"} ]"));
            } else {
                list.add(new BeaconStatusItem("Supported android devices", supportedAndroidDevices, false));
                list.add(new BeaconStatusItem("Android device name", Build.MODEL, false));
                list.add(new BeaconStatusItem("Denied android versions", androidOsVersions, false));
            }
        }
        // This section mirrors the one above but takes its device lists from CONFIG and reads
        // different setting keys.
        if (hasGimbal) {
            list.add(new BeaconStatusHeader("Gimbal Settings"));
            list.add(new BeaconStatusItem("Gimbal config", "CONFIG_beacon_gimbal_all_enable",
                    Settings.getBoolean("CONFIG_beacon_gimbal_all_enable", Boolean.FALSE).booleanValue()));

            String apiKey = Settings.getString("AUTH_gimbal_api_key");

            list.add(new BeaconStatusItem("AUTH_gimbal_api_key", apiKey,
                    !TextUtils.isEmpty(apiKey)));

            String geofenceAttribute = Settings.getStringWithDefault("CONFIG_beacon_geofence_attribute", "UA_Geofence");

            list.add(new BeaconStatusItem("CONFIG_beacon_geofence_attribute", geofenceAttribute,
                    !TextUtils.isEmpty(geofenceAttribute)));

            String supportedAndroidDevices = CONFIG.getBeaconAndroidDevices();
            String androidOsVersions = CONFIG.getBeaconAndroidDeniedOsVersions();
            boolean scanAllowed = isVersionSupported(supportedAndroidDevices, androidOsVersions);

            list.add(new BeaconStatusItem("Android version (" + androidSdk + ")",
                        scanAllowed ? "Supported" : "Not supported", scanAllowed));

            if (scanAllowed) {
                list.add(new BeaconStatusItem("Bluetooth Low Energy",
                        bluetoothLowEnergySupported ? "Supported" : "Not supported",
                        bluetoothLowEnergySupported));

                addSecurityPatchItems(list, Settings.getStringWithDefault("CONFIG_beacon_gimbal_android_minimum_security_patch",
                                "[ { \"sdk\":\"23\", \"security_patch\":\"2016-03-01\"} ]"));
            } else {
                list.add(new BeaconStatusItem("Supported android devices", supportedAndroidDevices, false));
                list.add(new BeaconStatusItem("Android device name", Build.MODEL, false));
                list.add(new BeaconStatusItem("Denied android versions", androidOsVersions, false));
            }
        }

        // The list was built off the main thread, so showing it is posted to the main thread,
        // where view and adapter updates must happen.
        Util.runOnMainThread(() -> {
            showStatus(list);
        });
    }

    /**
     * When getView returns null the list is dropped without error.
     */
    private void showStatus(List list) {
        IMvpLceView<List<Object>> view = getView();

        if (view != null) {
            view.showContent(list);
        }
    }

    /**
     * Load status
     */
    @SuppressLint("StaticFieldLeak")
    void loadStatus() {
        // Returns at once; the list arrives later through showStatus, and each call starts an
        // independent rebuild, so repeated calls may deliver results in any order.
        ThreadManager.getInstance().execute(() -> {
            buildStatusList();
        });
    }
}
