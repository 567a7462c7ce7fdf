package com.selbero.azimov;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.pritelor.core.HostDevice;
import com.pritelor.multievent.view.MEGActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import timber.log.Timber;

/**
 * The README's start command, not a test: starts the backend stand-in on 127.0.0.1:8089
 * (where the app's hosts point), then the app under Robolectric as a user starts it (the manifest's
 * Application, then the launcher Loader), follows it to its main screen (where no event is chosen
 * yet, the event guide, in which it taps demo26's row as the user does), prints the screen's text
 * and saves target/start/main.png; then opens the Nav route given as the argument (default
 * /schedule) the way the app's menu does and shows that screen too (target/start/route.png).
 *
 * faketime -f '@2026-12-18 07:00:00' mvn -q test-compile exec:java -Dexec.mainClass=com.selbero.azimov.StartApp
 *     -Dexec.classpathScope=test -Drobolectric.usePreinstrumentedJars=false -Dexec.args=/schedule
 */
public class StartApp {
    /** How long the app may take to start a screen (its steps run on background threads). */
    private static final int TIMEOUT_SECONDS = 120;

    public static void main(String[] args) throws Exception {
        // the Robolectric sandbox loads its own copy of this class: the route goes over as a property
        System.setProperty("startapp.route", args.length > 0 && !args[0].isEmpty() ? args[0] : "/schedule");
        int exit;
        try (BackendStandIn backend = BackendStandIn.start(8089, new File("target/start/backend/state.json"), false)) {
            Result result = JUnitCore.runClasses(Session.class);
            result.getFailures().forEach(f -> System.err.println(f.getTrace()));
            exit = result.wasSuccessful() ? 0 : 1;
        }
        System.exit(exit);
    }

    @RunWith(AppTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(sdk = 35)
    public static class Session {
        @Test
        public void start() throws Exception {
            if (Boolean.getBoolean("startapp.log")) {
                // -Dstartapp.log=true -Drobolectric.logging=stdout: the app's own log too
                Timber.plant(new Timber.DebugTree());
            }
            HostDevice.onWifiWithDiskSpace();
            // the launcher: Controller (the Application) is already created, Loader runs its steps
            Activity main = follow(Robolectric.buildActivity(Loader.class).setup().get());
            if (main instanceof MEGActivity) {
                // no event is chosen yet: the Loader opened the event guide, where the user picks one
                show(main, "target/start/guide.png");
                main = pick(main, "Azimov Demo Summit");
            }
            show(main, "target/start/main.png");
            showMenu(main);

            String route = System.getProperty("startapp.route", "/schedule");
            System.out.println("== opening " + route);
            ReplaceInfoUtil.openNav(new Nav(Uri.parse(route)));
            Activity screen = next(30);
            if (screen == null) {
                // nothing was started in place: open the route as a link, through the launcher
                System.out.println("== no screen started; opening " + route + " as a link through the Loader");
                Intent link = new Intent(Intent.ACTION_VIEW, new Nav(Uri.parse(route)).toAndroidUri());
                screen = follow(Robolectric.buildActivity(Loader.class, link).setup().get());
            }
            show(screen, "target/start/route.png");
        }

        /** The screens shown so far, the latest last. */
        private static final List<Activity> shown = new ArrayList<>();

        /**
         * As on a device, a screen started in a new task (FLAG_ACTIVITY_NEW_TASK: the event guide, an
         * event's link) pauses and stops the screens shown before it, and one that clears the task
         * (FLAG_ACTIVITY_CLEAR_TASK) ends them.
         */
        private static void cover(Intent started) {
            if ((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                return;
            }
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            boolean clearTask = (started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            for (Activity activity : new ArrayList<>(shown)) {
                Stage stage;
                try {
                    stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
                } catch (IllegalArgumentException e) {
                    // a screen of an earlier test
                    shown.remove(activity);
                    continue;
                }
                if (stage == Stage.RESUMED) {
                    instrumentation.callActivityOnPause(activity);
                    stage = Stage.PAUSED;
                }
                if (stage == Stage.PAUSED) {
                    instrumentation.callActivityOnStop(activity);
                }
                if (clearTask && stage != Stage.DESTROYED) {
                    instrumentation.callActivityOnDestroy(activity);
                    shown.remove(activity);
                }
            }
        }

        /** The screen an activity leads to: a Loader is followed to the activity it starts. */
        public static Activity follow(Activity activity) throws Exception {
            shown.add(activity);
            System.out.println("== started " + activity.getClass().getName() + " " + activity.getIntent());
            if (!(activity instanceof Loader)) {
                return activity;
            }
            Activity next = next(TIMEOUT_SECONDS);
            if (next == null) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    StringBuilder text = new StringBuilder();
                    collectText(dialog.getWindow().getDecorView(), text);
                    System.out.println("== the Loader waits at a dialog:\n" + text);
                }
                throw new AssertionError("the Loader started no screen within " + TIMEOUT_SECONDS + " s");
            }
            return next;
        }

        /**
         * Starts the app as the user does (the launcher, Loader) and follows it to the event's screen:
         * where no event is chosen yet, the Loader opens the event guide and the user picks the event.
         */
        public static Activity start(String event) throws Exception {
            Activity screen = follow(Robolectric.buildActivity(Loader.class).setup().get());
            return screen instanceof MEGActivity ? pick(screen, event) : screen;
        }

        /** Taps the event's row in the event guide, as the user does, and follows the Loader to the event's screen. */
        public static Activity pick(Activity guide, String event) throws Exception {
            for (int i = 0; i < 300 && find(guide.getWindow().getDecorView(), event) == null; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            View row = row(guide, event);
            if (row == null) {
                throw new AssertionError("the event guide shows no \"" + event + "\"");
            }
            System.out.println("== tapping \"" + event + "\" in the event guide");
            row.performClick();
            Activity next = next(TIMEOUT_SECONDS);
            if (next == null) {
                throw new AssertionError("choosing \"" + event + "\" started no screen");
            }
            return next;
        }

        /** The row (the tappable view) that shows exactly this text on the screen, or null. */
        public static View row(Activity screen, String text) {
            return row(screen.getWindow().getDecorView(), text);
        }

        /** The row (the tappable view) under the view that shows exactly this text, or null. */
        public static View row(View view, String text) {
            View row = find(view, text);
            while (row != null && !row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            return row;
        }

        /** The visible view that shows exactly this text, or null. */
        public static View find(View view, String text) {
            if (view.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = find(((ViewGroup) view).getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /**
         * Idles the main looper (the app's executors run on their own threads and post back to it)
         * until the app starts an activity; sets that activity up and follows it. Null on timeout.
         */
        public static Activity next(int seconds) throws Exception {
            for (int i = 0; i < seconds * 10; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null && started.getComponent() == null) {
                    System.out.println("== the app asked another app for " + started);
                } else if (started != null) {
                    cover(started);
                    Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                    return follow(Robolectric.buildActivity(type, started).setup().get());
                }
                Thread.sleep(100);
            }
            return null;
        }

        /** Opens the main screen's drawer as the user does and prints its menu; closes it again. */
        private static void showMenu(Activity main) throws Exception {
            DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
            if (drawer == null) {
                return;
            }
            drawer.openDrawer(GravityCompat.START, false);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View menu = main.findViewById(R.id.left_drawer);
            // laid out at a tall phone's size, so that the menu's list shows every item
            menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            menu.layout(0, 0, 480, 2400);
            StringBuilder text = new StringBuilder();
            collectText(menu, text);
            System.out.println("== the menu:\n" + text);
            drawer.closeDrawer(GravityCompat.START, false);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        /** Lets the screen load (3 s), prints its text and saves a PNG of it. */
        private static void show(Activity activity, String png) throws Exception {
            for (int i = 0; i < 30; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            View decor = activity.getWindow().getDecorView();
            StringBuilder text = new StringBuilder();
            collectText(decor, text);
            System.out.println("== " + activity.getClass().getName() + " shows:\n" + text);
            if (activity instanceof FragmentActivity) {
                System.out.println("== its screens: " + fragments(((FragmentActivity) activity).getSupportFragmentManager()));
            }

            int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
            int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File(png);
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("== saved " + out + " (" + width + "x" + height + ")");
        }

        /** The fragments shown, with the fragments they hold in brackets. */
        private static String fragments(FragmentManager manager) {
            StringBuilder out = new StringBuilder();
            for (Fragment fragment : manager.getFragments()) {
                out.append(fragment.getClass().getSimpleName());
                if (fragment.isAdded() && !fragment.getChildFragmentManager().getFragments().isEmpty()) {
                    out.append(" [").append(fragments(fragment.getChildFragmentManager())).append(']');
                }
                out.append(' ');
            }
            return out.toString().trim();
        }

        /**
         * The texts of the visible TextViews, in layout order, and the page a web view loaded (the
         * host draws no web page: its markup or its address is printed).
         */
        private static void collectText(View view, StringBuilder text) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                text.append("  ").append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof WebView) {
                ShadowWebView web = Shadows.shadowOf((WebView) view);
                ShadowWebView.LoadData page = web.getLastLoadData();
                String shown = page == null ? web.getLastLoadedUrl()
                        : "base64".equals(page.encoding) ? new String(Base64.decode(page.data, Base64.DEFAULT)) : page.data;
                text.append("  [web page] ").append(shown).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectText(((ViewGroup) view).getChildAt(i), text);
                }
            }
        }
    }
}
