package com.pritelor.core.barcode;

/** Receives the result of a barcode scan. */
public interface BarcodeResultCallback {
    void onBarcodeResult(BarcodeResult result);
}
