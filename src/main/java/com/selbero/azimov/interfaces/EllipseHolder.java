package com.selbero.azimov.interfaces;

import android.view.View;

/**
 * The view that stands in for the items a line-limited layout could not show ("5+").
 */
public interface EllipseHolder {

    View getView();

    /**
     * @param ellipseSize the number of items not shown
     */
    void setEllipseSize(int ellipseSize);
}
