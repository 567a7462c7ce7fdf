/*
 * Embeds a barcode scanner child fragment and passes its outcome on only through shared
 * preferences. When the view is created, any earlier "pref_scanner_code" is cleared and a new
 * scanner from the product's factory is placed in the layout. A non-empty scan stores that code,
 * while the manual entry button sets "badge_scanner_enter_manual" instead. Either way the screen
 * then closes through the activity's back handling.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.barcode.BarcodeResult;
import com.pritelor.core.barcode.BarcodeResultCallback;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.Log;

/**
 * Badge scanner screen
 */
public class BadgeScanner_Fragment
    extends AzimovFragmentImpl
  implements BarcodeResultCallback {

  /**
   * Assigned only in onViewCreated, so it stays null before the view exists and permission results
   * arriving earlier are dropped.
   */
  private Fragment scanFragment;

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing the menu removes every options item that other fragments or the activity added
    // while this screen shows; a null menu is skipped.
    if (menu != null) {
      menu.clear();
    }
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.f0, container, false);
  }

  @Override
  public void onRequestPermissionsResult(
    int requestCode, String[] permissions, int[] grantResults) {
    // The scanner child may be the one that asked for the camera permission, so the result is
    // forwarded to it; before onViewCreated there is no child to receive it.
    if (scanFragment != null) {
      scanFragment.onRequestPermissionsResult(
        requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    TextView title = view.findViewById(R.id.c7);
    title.setText(SEMANTICS.qrCodeScannerInstructionalTitle());

    // Manual entry closes the scanner without touching "pref_scanner_code", which was already
    // cleared above, so only the boolean flag records the choice.
    Button manualEntry = view.findViewById(R.id.J);
    manualEntry.setOnClickListener(this::onManualEntryClicked);

    // clear last code
    Prefs.getDefault().remove2("pref_scanner_code");

    // create the scan fragment
    scanFragment =
      Product.getInstance().createBarcodeScannerFactory().create(this);

    // embed the fragment
    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
    // Using replace rather than add means a re-created view swaps out any scanner left in that
    // container instead of stacking a second one.
    ft.replace(R.id.y1, scanFragment);
    ft.commit();
  }

  @Override
  public void onBarcodeResult(BarcodeResult result) {
    String code = result.getValue();
    // TextUtils.isEmpty treats null as empty, so a null or empty value leaves the scanner open.
    // Repeated codes are not filtered, so every non-empty result is stored and closes the screen.
    if (TextUtils.isEmpty(code) == false) {
      Log.verbose("BadgeScanner_Fragment", "Scanned: " + code);

      // remember the code
      Prefs.getDefault().putString2("pref_scanner_code", code);

      // close scanner
      closeScanner();
    }
  }

  /**
   * Handles manual entry button
   *
   * @param view {@link View}
   */
  private void onManualEntryClicked(View view) {
    // store manual entry on prefs
    Prefs.getDefault().putBoolean2("badge_scanner_enter_manual", true);

    // close
    closeScanner();
  }

  /**
   * Closes the barcode scanner UI
   */
  private void closeScanner() {
    // getActivity returns null once the fragment is detached, and then the close is a no-op.
    ComponentActivity a = getActivity();
    if (a != null) {
      a.onBackPressed();
    }
  }
}
