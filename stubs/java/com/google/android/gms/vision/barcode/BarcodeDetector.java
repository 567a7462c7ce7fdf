package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for play-services-vision's BarcodeDetector, which hands each frame to the barcode
 * module of the device's Google Play services (native code this host has not got); it replaces
 * the AAR's class. It reads the barcodes in a frame's grayscale image (or bitmap) with ZXing and
 * answers them as the real detector does: a Barcode each, keyed by its raw value's hash.
 */
public final class BarcodeDetector extends Detector<Barcode> {
    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        SparseArray<Barcode> found = new SparseArray<>();
        LuminanceSource source = luminance(frame);
        if (source == null) {
            return found;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, zxingFormats());
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return found;
        }
        for (Result result : results) {
            Barcode barcode = new Barcode();
            barcode.rawValue = result.getText();
            // Every barcode's displayValue is its raw text and its valueFormat is Barcode.TEXT,
            // whereas the real detector sorts values into types such as URL, email or Wi-Fi.
            barcode.displayValue = result.getText();
            barcode.format = visionFormat(result.getBarcodeFormat());
            barcode.valueFormat = Barcode.TEXT;
            // ZXing's result points are not always four corners (for QR codes they are finder
            // pattern centres), so cornerPoints can differ from the real detector's.
            ResultPoint[] points = result.getResultPoints();
            barcode.cornerPoints = new Point[points == null ? 0 : points.length];
            for (int i = 0; i < barcode.cornerPoints.length; i++) {
                barcode.cornerPoints[i] = new Point((int) points[i].getX(), (int) points[i].getY());
            }
            found.append(barcode.rawValue.hashCode(), barcode);
        }
        return found;
    }

    private static LuminanceSource luminance(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        if (bitmap != null) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            return new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        }
        ByteBuffer gray = frame.getGrayscaleImageData();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        if (gray == null || width <= 0 || height <= 0) {
            return null;
        }
        byte[] data = new byte[gray.capacity()];
        ByteBuffer copy = gray.duplicate();
        copy.rewind();
        copy.get(data);
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    /** Barcode's format flags and ZXing's formats, side by side. */
    private static final int[] VISION_FORMATS = {Barcode.CODE_128, Barcode.CODE_39, Barcode.CODE_93, Barcode.CODABAR,
            Barcode.DATA_MATRIX, Barcode.EAN_13, Barcode.EAN_8, Barcode.ITF, Barcode.QR_CODE, Barcode.UPC_A,
            Barcode.UPC_E, Barcode.PDF417, Barcode.AZTEC};
    private static final BarcodeFormat[] ZXING_FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};

    private List<BarcodeFormat> zxingFormats() {
        List<BarcodeFormat> list = new ArrayList<>();
        for (int i = 0; i < VISION_FORMATS.length; i++) {
            if (formats == 0 || (formats & VISION_FORMATS[i]) != 0) {
                list.add(ZXING_FORMATS[i]);
            }
        }
        return list;
    }

    private static int visionFormat(BarcodeFormat format) {
        for (int i = 0; i < ZXING_FORMATS.length; i++) {
            if (ZXING_FORMATS[i] == format) {
                return VISION_FORMATS[i];
            }
        }
        return Barcode.QR_CODE;
    }

    @Override
    public boolean isOperational() {
        // Always true in this stub, while the real detector reports false until the device's
        // barcode module is ready.
        return true;
    }

    /** Builds a detector for the given barcode formats (all of them unless set). */
    public static class Builder {
        private int formats = 0;

        /**
         * The context is ignored here, unlike the real builder, which uses it to reach the
         * device's Google Play services.
         */
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
