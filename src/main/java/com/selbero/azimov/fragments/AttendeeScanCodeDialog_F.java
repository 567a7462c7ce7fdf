/*
 * A dialog that hosts a barcode scanner child fragment, stores the first non-empty scanned value
 * in the "pref_scanner_code" preference, and then closes. The preference is cleared when the view
 * is created. canScan and the stored value together drop later callbacks once a code is accepted,
 * and onResume closes the dialog outright when the attendee API already reports a login.
 * Permission results are forwarded to the scanner fragment, which is created in onViewCreated.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.barcode.BarcodeResult;
import com.pritelor.core.barcode.BarcodeResultCallback;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;

/**
 * Dialog to scan attendee codes
 */
public class AttendeeScanCodeDialog_F extends DialogFragment implements BarcodeResultCallback
{
    // the scanner fragment
    private Fragment scannerFragment;

    // flag to know if we are allowed to scan
    private boolean canScan = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d0, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding lets the scanner child react to the camera permission answer, which is
        // delivered to this dialog.
        scannerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (AttendeeApi.getInstance().isLoggedIn()) {
            // A logged-in user needs no scan; the AllowingStateLoss form does not throw if the
            // state has already been saved.
            dismissAllowingStateLoss();
        } else {
            // Re-arms scanning each time the dialog comes back to the foreground.
            canScan = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Clears any code left from an earlier scan, so that readers see only this session's value
        // and the duplicate check starts empty.
        Prefs.getDefault().remove2("pref_scanner_code");

        scannerFragment = Product.getInstance().createBarcodeScannerFactory().create(this);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.X4, scannerFragment);
        transaction.commit();
    }

    @Override
    public void onBarcodeResult(BarcodeResult result)
    {
        String val = result.getValue();
        if (TextUtils.isEmpty(val)) {
            return;
        }

        // check if we are allowed to scan another code
        if (!canScan && Prefs.getDefault().contains2("pref_scanner_code")) {
            return;
        }

        Log.verbose("AttendeeScanCode_F", "scan: " + val);

        // This is set before storing and calling dismissAllowingStateLoss() so repeated callbacks for the same code are
        // dropped.
        canScan = false;
        Prefs.getDefault().putString2("pref_scanner_code", val);

        dismissAllowingStateLoss();
    }
}
