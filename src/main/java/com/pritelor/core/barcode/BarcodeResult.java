package com.pritelor.core.barcode;

/** The text read from one scanned barcode. */
public class BarcodeResult {
    private final String value;

    public BarcodeResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
