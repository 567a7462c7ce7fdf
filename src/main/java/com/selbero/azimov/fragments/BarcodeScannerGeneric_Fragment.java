/*
 * Hosts a scanner child fragment that shows the nav's message text and reports a scanned code
 * through the "pref_scanner_code" preference before closing itself. An identical code scanned
 * again within CONFIG's repeat delay of the last accepted scan is ignored. This means a camera
 * reading the same barcode over several frames produces one result.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.config.CONFIG;
import com.pritelor.core.barcode.BarcodeResult;
import com.pritelor.core.barcode.BarcodeResultCallback;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Prefs;

import java.util.Date;

/**
 * Generic barcode scanner
 *
 */
public class BarcodeScannerGeneric_Fragment extends AzimovFragmentImpl
  implements BarcodeResultCallback {

  /**
   * Together with lastCode this forms the repeat filter. Both stay null until the first accepted
   * scan, so the first scan always passes.
   */
  private Date lastScanTime;
  private String lastCode;

  @Override
  public View onCreateView(
    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.n, container, false);
  }

  @Override
  public void onRequestPermissionsResult(
    int requestCode, String[] permissions, int[] grantResults) {

    // The child is looked up by its container id instead of being kept in a field, so it is found
    // again after the child fragment manager recreates it.
    Fragment fragment =
      getChildFragmentManager().findFragmentById(R.id.v);

    if (fragment != null) {
      fragment.onRequestPermissionsResult(
        requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // reset the scanner code
    Prefs.getDefault().remove2("pref_scanner_code");

    // set the instructional text
    TextView tx = view.findViewById(R.id.w);
    tx.setText(getNav().getMessageText());

    // create scanner fragment
    Fragment fragment =
      Product.getInstance().createBarcodeScannerFactory().create(this);

    // embed the fragment
    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
    ft.replace(R.id.v, fragment);
    ft.commit();
  }

  @Override
  public void onBarcodeResult(BarcodeResult result) {
    // The raw value, possibly null, goes straight to the repeat filter.
    handleScannedCode(result.getValue());
  }

  /**
   * Handle result
   *
   * @param code {@link String}
   */
  private void handleScannedCode(String code) {
    // is this a repeated scan within a set time?
    if (code != null && lastScanTime != null &&
      TextUtils.equals(lastCode, code)) {

      // Example with a 2000 ms delay and the same code: a scan 1500 ms after the last accepted one
      // returns early, while one at 2500 ms is accepted. A null code or a different code skips
      // this check and is stored as-is.
      long delta = (new Date()).getTime() - lastScanTime.getTime();

      if (delta <= CONFIG.getBarcodeScannerRepeatDelayMilliseconds()) {
        return;
      }
    }

    // store
    lastCode = code;
    // Only accepted scans refresh the timestamp, so ignored repeats do not extend the window.
    lastScanTime = new Date();

    // set result
    Prefs.getDefault().putString2("pref_scanner_code", code);

    // close dialog
    closeScanner();
  }

  /**
   * Closes the dialog
   */
  private void closeScanner() {
    // close dialog
    ComponentActivity a = getActivity();
    // A detached fragment has no activity, so nothing is closed.
    if (a != null) {
      a.onBackPressed();
    }
  }
}
