package com.selbero.azimov;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric, the app's host here, with what a device gives every app before it starts: the
 * Android Keystore (HostKeyStore); robolectric.properties adds the WebView (HostWebView) and Google
 * Play services (HostPlayServices). Every test of the app and the start command run on it.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static {
        HostKeyStore.install();
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Each test is a new process, as on a device: the preference stores and attendee APIs that an
     * earlier test's Application left in the app's static singletons (this JVM runs every test), which
     * would hand on its chosen event and signed-in user, are dropped before the test's Application
     * starts.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader app = sandbox.getRobolectricClassLoader();
        ReflectionHelpers.callStaticMethod(app, "com.selbero.azimov.model.PrefsGlobal", "reset");
        ReflectionHelpers.callStaticMethod(app, "com.selbero.azimov.model.Prefs", "reset");
        ReflectionHelpers.callStaticMethod(app, "com.selbero.azimov.services.AttendeeApi", "clearInstances");
        ReflectionHelpers.callStaticMethod(app, "com.selbero.azimov.services.FavoriteSyncApi", "reset");
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * Robolectric's reset after each test clears QueuedWork's finishers and queued writes, while the
     * app's threads, which outlive the test, may be in SharedPreferences.apply(): under Robolectric
     * apply waits for every finisher, another thread's too, and one whose write the reset dropped
     * never ends, nor whoever waits for that thread's locks (Prefs', at the next test's start). The
     * reset holds QueuedWork's lock, and the writes it drops are done after it, as a device would.
     */
    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        Class<?> queuedWork = ReflectionHelpers.loadClass(
                Thread.currentThread().getContextClassLoader(), "android.app.QueuedWork");
        List<Runnable> dropped;
        synchronized ((Object) ReflectionHelpers.getStaticField(queuedWork, "sLock")) {
            dropped = new ArrayList<>(ReflectionHelpers.<List<Runnable>>getStaticField(queuedWork, "sWork"));
            super.finallyAfterTest(method);
        }
        for (Runnable write : dropped) {
            write.run();
        }
    }
}
