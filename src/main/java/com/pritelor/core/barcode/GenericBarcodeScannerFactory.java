package com.pritelor.core.barcode;

import androidx.fragment.app.Fragment;

/**
 * Creates the Google Vision scanner fragment (com.selbero.azimov.fragments.GoogleBarcodeScanner_Fragment).
 * The fragment is looked up by name so that Product does not depend on the camera classes at
 * compile time; when the scanner is not in the build, create throws IllegalStateException.
 */
public class GenericBarcodeScannerFactory implements BarcodeScannerFactory {
    static final String SCANNER_CLASS = "com.selbero.azimov.fragments.GoogleBarcodeScanner_Fragment";

    @Override
    public Fragment create(BarcodeResultCallback callback) {
        try {
            Class<?> type = Class.forName(SCANNER_CLASS);
            Fragment fragment = (Fragment) type.getDeclaredConstructor().newInstance();
            type.getMethod("setResultCallback", BarcodeResultCallback.class).invoke(fragment, callback);
            return fragment;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("No barcode scanner available", e);
        }
    }
}
