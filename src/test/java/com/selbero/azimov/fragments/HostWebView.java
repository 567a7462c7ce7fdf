package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * What a device's WebView does and Robolectric's shadow does not: restoreState(null) answers null
 * (no saved history) instead of failing, as a screen opened for the first time calls it; and
 * postUrl keeps the body it sends.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    /** The body of the last postUrl, as the web view sends it. */
    public byte[] lastPostData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        lastPostData = postData;
    }

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        return inState == null ? null : super.restoreState(inState);
    }
}
