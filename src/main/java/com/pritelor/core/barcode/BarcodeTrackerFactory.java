package com.pritelor.core.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes a tracker for each barcode the detector finds: its graphic is shown on the overlay while
 * the barcode is in view, and the callback gets the barcode's value when it first comes into view.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private final GraphicOverlay<BarcodeGraphic> graphicOverlay;
    private final BarcodeResultCallback callback;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> graphicOverlay, BarcodeResultCallback callback) {
        this.graphicOverlay = graphicOverlay;
        this.callback = callback;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new GraphicTracker(new BarcodeGraphic(graphicOverlay));
    }

    private class GraphicTracker extends Tracker<Barcode> {
        private final BarcodeGraphic graphic;

        GraphicTracker(BarcodeGraphic graphic) {
            this.graphic = graphic;
        }

        @Override
        public void onNewItem(int id, Barcode item) {
            graphic.setId(id);
            // shown before the callback, which reads the overlay's first graphic
            graphicOverlay.add(graphic);
            graphic.updateItem(item);
            if (callback != null) {
                callback.onBarcodeResult(new BarcodeResult(item.rawValue));
            }
        }

        @Override
        public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
            graphicOverlay.add(graphic);
            graphic.updateItem(item);
        }

        @Override
        public void onMissing(Detector.Detections<Barcode> detections) {
            graphicOverlay.remove(graphic);
        }

        @Override
        public void onDone() {
            graphicOverlay.remove(graphic);
        }
    }
}
