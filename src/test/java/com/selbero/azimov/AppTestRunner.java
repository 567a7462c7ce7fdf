package com.selbero.azimov;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric, the app's host here, with what a device gives every app before it starts: the
 * Android Keystore (HostKeyStore); robolectric.properties adds the WebView (HostWebView). Every test
 * of the app and the start command run on it.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static {
        HostKeyStore.install();
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
