/*
 * Encodes a string into a black-and-white barcode bitmap with ZXing. The format name is parsed
 * once, in the constructor. generateBitmap encodes the content on each call and copies the result
 * pixel by pixel into the bitmap.
 */
package com.pritelor.screen.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.selbero.azimov.util.Log;

import java.util.Locale;

/**
 * Generates a barcode bitmap for a string in the given format.
 */
public class BarcodeGenerator {

    private final int width;
    private final int height;
    private final String content;
    /**
     * Null when the format string is null or matches no ZXing format.
     */
    private BarcodeFormat format;

    public BarcodeGenerator(int width, int height, String format, String content) {
        this.width = width;
        this.height = height;
        this.content = content;
        this.format = parseFormat(format);
    }

    private BarcodeFormat parseFormat(String format) {
        BarcodeFormat barcodeFormat = null;
        if (format != null) {
            // Case and underscores are ignored on both sides, so "qr_code", "QRCODE" and "QR_CODE"
            // all match QR_CODE.
            format = format.toUpperCase(Locale.US).replace("_", "");
            for (BarcodeFormat b : BarcodeFormat.values()) {
                if (b.toString().replace("_", "").equals(format)) {
                    barcodeFormat = b;
                    break;
                }
            }
        }
        return barcodeFormat;
    }

    public Bitmap generateBitmap() {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        Bitmap bitmap = null;

        try {
            // If encoding throws, for instance for a null or unsupported format, the catch below
            // logs it and null is returned.
            BitMatrix bitMatrix = multiFormatWriter.encode(this.content, this.format, this.width, this.height, null);
            int bitMatrixWidth = bitMatrix.getWidth();
            int bitMatrixHeight = bitMatrix.getHeight();

            // Sized from the matrix rather than from the requested width and height, since the two
            // can differ.
            bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);

            for (int x = 0; x < bitMatrixWidth; x++) {
                for (int y = 0; y < bitMatrixHeight; y++) {
                    // Set modules become black and all others white, with no transparency.
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

        } catch (Exception e) {
            Log.debugWithThrowable("Barcode", "generateQRCode", e);
        }

        return bitmap;
    }

}
