/*
 * Overlay graphic for one barcode: the tracker feeds it each new detection through updateItem, and
 * draw outlines the detection's corner points in green and writes its raw value beside them.
 */
package com.pritelor.core.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.gms.vision.barcode.Barcode;

/** Draws the outline and the value of one tracked barcode on the overlay. */
public class BarcodeGraphic extends GraphicOverlay.Graphic {
    private final Paint outline = new Paint();
    private final Paint text = new Paint();
    /**
     * updateItem writes it and draw reads it; draw copies it into a local so one draw uses a
     * single detection throughout.
     */
    private volatile Barcode barcode;
    private int id;

    public BarcodeGraphic(GraphicOverlay<?> overlay) {
        super(overlay);
        outline.setColor(Color.GREEN);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(4.0f);
        text.setColor(Color.GREEN);
        text.setTextSize(36.0f);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Barcode getBarcode() {
        return barcode;
    }

    /** Takes the barcode's latest detection and redraws. */
    public void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Barcode current = barcode;
        if (current == null || current.cornerPoints == null || current.cornerPoints.length == 0) {
            return;
        }
        // The outline is the bounding box of the corners, each mapped by translateX and
        // translateY; corners (10,20), (50,25), (48,60), (12,58) span 10 to 50 by 20 to 60 before
        // mapping. The start values use -Float.MAX_VALUE because Float.MIN_VALUE is positive.
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (Point p : current.cornerPoints) {
            left = Math.min(left, translateX(p.x));
            right = Math.max(right, translateX(p.x));
            top = Math.min(top, translateY(p.y));
            bottom = Math.max(bottom, translateY(p.y));
        }
        canvas.drawRect(left, top, right, bottom, outline);
        // The text uses the box's bottom-left corner as its baseline start; a null raw value is
        // drawn as "null".
        canvas.drawText(String.valueOf(current.rawValue), left, bottom, text);
    }
}
