package com.selbero.azimov.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selbero.azimov.Controller;

import io.reactivex.Observable;
import io.reactivex.subjects.SingleSubject;

/**
 * Checks and requests a set of dangerous (run-time) permissions, showing the rationale first when
 * the system says so, and tells the user how to grant a permission that was denied for good.
 */
public class DangerousPermissionHelper {

    /**
     * The state of the permissions: all granted, the required one granted but not all, or the
     * required one denied.
     */
    public enum PermissionResult {
        ALL_GRANTED,
        PARTIAL_GRANTED,
        DENIED
    }

    private final String[] permissions;

    public DangerousPermissionHelper(String... permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions.clone();
    }

    /**
     * Whether every permission is granted.
     */
    public boolean hasPermission() {
        Context context = Controller.getAppContext();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the results of a permission request grant every permission asked.
     */
    public boolean isGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The current state of the permissions, the given one being required.
     */
    public PermissionResult checkPermission(String required) {
        Context context = Controller.getAppContext();
        boolean requiredGranted = true;
        boolean allGranted = true;
        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            allGranted &= granted;
            if (permission.equals(required)) {
                requiredGranted = granted;
            }
        }
        return toResult(allGranted, requiredGranted);
    }

    /**
     * The state given by the results of a request of this helper's permissions (in their order),
     * the given one being required.
     */
    public PermissionResult checkGrantResults(int[] grantResults, String required) {
        if (grantResults == null || grantResults.length == 0) {
            return PermissionResult.DENIED;
        }
        boolean requiredGranted = false;
        boolean allGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            allGranted &= granted;
            if (i < permissions.length && permissions[i].equals(required)) {
                requiredGranted = granted;
            }
        }
        return toResult(allGranted, requiredGranted);
    }

    private static PermissionResult toResult(boolean allGranted, boolean requiredGranted) {
        if (allGranted) {
            return PermissionResult.ALL_GRANTED;
        }
        return requiredGranted ? PermissionResult.PARTIAL_GRANTED : PermissionResult.DENIED;
    }

    /**
     * Request the permissions from the fragment, showing the rationale first when the system asks
     * for one. The result arrives in the fragment's onRequestPermissionsResult with the code.
     */
    public void requestPermission(int rationaleRes, Fragment fragment, int requestCode) {
        Context context = fragment.getContext();
        requestPermission(context != null ? context.getString(rationaleRes) : null, fragment, requestCode);
    }

    public void requestPermission(String rationale, Fragment fragment, int requestCode) {
        if (shouldShowRationale(fragment) && rationale != null && fragment.getContext() != null) {
            new AlertDialog.Builder(fragment.getContext())
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) -> fragment.requestPermissions(permissions, requestCode))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    private boolean shouldShowRationale(Fragment fragment) {
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Request the permissions from the activity; the observable gives whether all were granted.
     */
    public Observable<Boolean> requestPermission(Activity activity, String source) {
        if (hasPermission()) {
            return Observable.just(true);
        }
        if (!(activity instanceof FragmentActivity)) {
            return Observable.just(false);
        }
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        manager.beginTransaction().add(fragment, "permission_request_" + source).commitAllowingStateLoss();
        return fragment.result.toObservable();
    }

    /**
     * After a denial: when the system won't ask again, tell the user to grant the permission in the
     * app's settings.
     */
    public void handleDenied(int[] grantResults, Activity activity) {
        if (activity == null || isGranted(grantResults)) {
            return;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                new AlertDialog.Builder(activity)
                        .setMessage(com.selbero.azimov.R.string.permission_denied_settings)
                        .setPositiveButton(com.selbero.azimov.R.string.permission_open_settings, (dialog, which) -> {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            }
        }
    }

    /**
     * A fragment without a view that requests the permissions and gives the result.
     */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 4242;

        String[] permissions;

        final SingleSubject<Boolean> result = SingleSubject.create();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // recreated without its request: nothing to ask
                result.onSuccess(false);
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int grant : grantResults) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            result.onSuccess(granted);
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
