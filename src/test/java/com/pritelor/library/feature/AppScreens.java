package com.pritelor.library.feature;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.database.DatabaseComponent;
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.pojo.Nav;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * How the app opens a screen in the tests: the event database opened as the Loader
 * opens it (ScheduleDatabaseStartupUseCase, from the bundled asset), then the main activity
 * started for a Nav route (its "navigation" extra, as a notification or a link starts it).
 */
public final class AppScreens {
    private AppScreens() {
    }

    /**
     * The event's code, where no event is chosen yet demo26's, as the user's pick in the event guide
     * leaves it (the router's select stage names the event's database). StartApp.Session.start picks
     * it through the guide itself.
     */
    public static String chooseEvent() {
        AppInfoProvider info = Product.getInstance().getAppComponent(AppInfoProvider.class);
        if (TextUtils.isEmpty(info.createInfo().getEventCode())) {
            info.setDbName("demo26");
        }
        return info.createInfo().getEventCode();
    }

    /**
     * Opens the event database the way the Loader's database step does, and waits until the model
     * has reloaded its settings and data from it (Model.refreshDatabase, run on a worker thread
     * once the database is set), as the Loader's later steps do.
     */
    @SuppressWarnings("unchecked")
    public static List<ScheduleDatabaseStartupUseCase.State> openEventDatabase() throws Exception {
        com.pritelor.core.HostDevice.onWifiWithDiskSpace();
        String event = chooseEvent();
        ScheduleDatabaseStartupUseCase useCase = Product.getInstance().getAppComponent(DatabaseComponent.class)
                .createScheduleDatabaseStartupUseCase();
        AtomicBoolean refreshed = new AtomicBoolean();
        Model.OnDatabaseUpdateCompleteListener listener = () -> refreshed.set(true);
        Model.addDatabaseUpdateListener(listener);
        try {
            Object states = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, c) -> FlowKt.toList(
                            useCase.openDatabase(new ScheduleDatabaseStartupUseCase.Request(event == null ? "" : event, null)),
                            new ArrayList<>(), c));
            for (int i = 0; i < 300 && !refreshed.get(); i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            return (List<ScheduleDatabaseStartupUseCase.State>) states;
        } finally {
            Model.removeDatabaseUpdateListener(listener);
        }
    }

    /** The main activity started for the route, set up and idled until its screen has loaded. */
    public static ActivityController<DualPanelActivity> open(String route) throws Exception {
        if (Boolean.getBoolean("appscreens.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // a phone with a tall screen, so that a list shows all its rows at once
        org.robolectric.RuntimeEnvironment.setQualifiers("w360dp-h3000dp");
        Intent intent = new Intent(Controller.getAppContext(), DualPanelActivity.class)
                .putExtra("navigation", new Nav(Uri.parse(route)).toAndroidUri());
        ActivityController<DualPanelActivity> controller = Robolectric.buildActivity(DualPanelActivity.class, intent).setup();
        idle(3);
        return controller;
    }

    /** Lets the main looper and the app's background threads run for a while. */
    public static void idle(int seconds) throws InterruptedException {
        Screens.idle(seconds * 1000L);
    }

    /** Idles until the activity shows the text (or the timeout passes); the texts it shows. */
    public static List<String> waitForText(Activity activity, String text, int seconds) throws InterruptedException {
        List<String> shown = texts(activity);
        for (int i = 0; i < seconds * 10 && !shown.contains(text); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            shown = texts(activity);
        }
        if (!shown.contains(text)) {
            System.out.println("== no '" + text + "' on the screen:\n" + dump(activity));
        }
        return shown;
    }

    /** What the screen shows: the texts of the visible TextViews and "[image: description]" of its described images. */
    public static List<String> texts(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        List<String> out = new ArrayList<>();
        collect(decor, out);
        return out;
    }

    /** The first visible view of the type in the activity's window (depth first), or null. */
    public static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type, null);
    }

    /** The first visible TextView (or subclass: CheckBox, Button...) that shows the text, or null. */
    public static TextView findText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), TextView.class, text);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view tree, one view a line (class, id, visibility, text), for a failure's message. */
    public static String dump(Activity activity) {
        StringBuilder out = new StringBuilder();
        dump(activity.getWindow().getDecorView(), "", out);
        return out.toString();
    }

    private static void dump(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        out.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        out.append(" ").append(view.getWidth()).append("x").append(view.getHeight());
        if (view instanceof TextView) {
            out.append(" '").append(((TextView) view).getText()).append("'");
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.widget.ImageView && view.getContentDescription() != null
                && view.getContentDescription().length() > 0) {
            out.add("[image: " + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
