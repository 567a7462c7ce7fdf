package com.pritelor.core.barcode;

import androidx.fragment.app.Fragment;

/** Creates the fragment that scans barcodes and hands each result to the callback. */
public interface BarcodeScannerFactory {
    Fragment create(BarcodeResultCallback callback);
}
