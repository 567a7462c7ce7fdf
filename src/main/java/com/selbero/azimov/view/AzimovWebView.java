package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.selbero.azimov.util.Log;

/**
 * A special version of WebView that supports not performing a back action on
 * back key (if the back behavior is disabled).
 */
public class AzimovWebView extends WebView {

    /**
     * When false, the back key falls through to default handling even if there is history.
     */
    public boolean goBackEnabled = true;

    public AzimovWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // The back key is consumed only when there is a page to go back to.
        if (key == KeyEvent.KEYCODE_BACK && super.canGoBack() && goBackEnabled) {
            super.goBack();
            return true;
        }
        return super.onKeyDown(key, event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (NullPointerException e) {
            // a NullPointerException from the WebView is logged instead of crashing
            Log.errorWithThrowable("AzimovWebView", "onWindowFocusChanged", e);
        }

    }
}
