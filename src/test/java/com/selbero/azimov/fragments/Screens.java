package com.selbero.azimov.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.HostDevice;
import com.pritelor.library.feature.AppScreens;
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;

import java.util.List;
import java.util.concurrent.TimeUnit;


import timber.log.Timber;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens a Nav route in the main activity as the app opens it. Not a test: the screen tests
 * use it.
 */
public final class Screens {
    /** The main activity the last open() started, until close(). */
    private static ActivityController<DualPanelActivity> opened;

    private Screens() {
    }

    /** Leaves the screen as the user does (the activity is paused, stopped and destroyed). */
    public static void close() {
        if (opened != null) {
            try {
                opened.pause().stop().destroy();
            } finally {
                opened = null;
            }
        }
    }

    /**
     * Opens the route in the main activity, as the Loader does once its steps are done: the model
     * and the event database (from the bundled asset) as its INIT_APP / LOAD_DATABASE steps load
     * them, then DualPanelActivity with the route in its "navigation" extra (Loader.openDualPanel).
     */
    public static FragmentActivity open(String route) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowLog.stream = System.out;
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        HostDevice.onWifiWithDiskSpace();
        Model.reset();
        Model.init(context);
        UserData.load();
        List<ScheduleDatabaseStartupUseCase.State> states = AppScreens.openEventDatabase();
        ScheduleDatabaseStartupUseCase.State state = states.get(states.size() - 1);
        if (!(state instanceof ScheduleDatabaseStartupUseCase.State.Completed
                || state instanceof ScheduleDatabaseStartupUseCase.State.Skipped)) {
            throw new AssertionError("the event database did not open: " + state);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(context, DualPanelActivity.class);
        intent.putExtra("navigation", new Nav(Uri.parse(route)).toAndroidUri());
        opened = Robolectric.buildActivity(DualPanelActivity.class, intent);
        FragmentActivity main = opened.setup().get();
        // the main activity resolves the route on a background thread and places the screen
        for (int i = 0; i < 300 && screen(main) == null; i++) {
            idle(100);
        }
        idle(1500);
        return main;
    }

    /** Opens the route and checks that its screen shows, with the given texts (once they show, or after 10 s). */
    public static String shows(String route, Class<?> screen, String... texts) throws Exception {
        FragmentActivity activity = Screens.open(route);
        Fragment shown = Screens.screen(activity);
        String text = Screens.text(activity);
        for (int i = 0; i < 100 && !java.util.Arrays.stream(texts).allMatch(text::contains); i++) {
            idle(100);
            text = Screens.text(activity);
        }
        System.out.println("== " + route + " -> " + shown + "\n" + text + Screens.lists(activity.getWindow().getDecorView()));
        assertTrue(route + " shows " + shown, screen.isInstance(shown));
        for (String expected : texts) {
            assertTrue(route + " shows \"" + expected + "\":\n" + text, text.contains(expected));
        }
        return text;
    }

    /** The screen in the main panel. */
    public static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.G1);
    }

    /** Lets the main looper and the app's threads run for about the given time. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The text the view shows (visible TextViews, in layout order), laid out at a phone's size. */
    public static String text(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2400);
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    /** The text the screen's activity shows. */
    public static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    /** How the text reads: its colour's contrast with the first colour drawn under it (a view's colour or shape, a gradient's worst stop, a material button's fill). */
    public static double contrast(TextView text) {
        for (View view = text; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            android.graphics.drawable.Drawable ground = view.getBackground();
            int[] stops = ground instanceof android.graphics.drawable.GradientDrawable ? ((android.graphics.drawable.GradientDrawable) ground).getColors() : null;
            if (stops != null && java.util.Arrays.stream(stops).allMatch(stop -> android.graphics.Color.alpha(stop) == 255)) {
                return java.util.Arrays.stream(stops).mapToDouble(stop -> androidx.core.graphics.ColorUtils.calculateContrast(
                        androidx.core.graphics.ColorUtils.compositeColors(shown(text), stop), stop)).min().getAsDouble();
            }
            Integer colour = ground instanceof android.graphics.drawable.ColorDrawable ? (Integer) ((android.graphics.drawable.ColorDrawable) ground).getColor()
                    : ground instanceof android.graphics.drawable.GradientDrawable && ((android.graphics.drawable.GradientDrawable) ground).getColor() != null
                    ? (Integer) ((android.graphics.drawable.GradientDrawable) ground).getColor().getDefaultColor()
                    : view instanceof com.google.android.material.button.MaterialButton && view.getBackgroundTintList() != null
                    ? (Integer) view.getBackgroundTintList().getColorForState(view.getDrawableState(), 0) : null;
            if (colour != null && android.graphics.Color.alpha(colour) == 255) {
                return androidx.core.graphics.ColorUtils.calculateContrast(
                        androidx.core.graphics.ColorUtils.compositeColors(shown(text), colour), colour);
            }
        }
        throw new AssertionError("nothing is drawn under " + text.getText());
    }

    /** How the text reads on the picture drawn under it (a view behind it, native graphics): the ground's pixel under the text's middle. */
    public static double contrast(TextView text, View ground) {
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(ground.getWidth(), ground.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        ground.draw(new android.graphics.Canvas(shot));
        int colour = shot.getPixel(text.getLeft() + text.getWidth() / 2 - ground.getLeft(), text.getTop() + text.getHeight() / 2 - ground.getTop());
        return androidx.core.graphics.ColorUtils.calculateContrast(androidx.core.graphics.ColorUtils.compositeColors(shown(text), colour), colour);
    }

    /** The colour the text is drawn in: its hint's while an empty field shows the hint. */
    private static int shown(TextView text) {
        return text.length() == 0 && text.getHint() != null ? text.getCurrentHintTextColor() : text.getCurrentTextColor();
    }

    /** For a failing screen: its lists, their sizes and item counts. */
    public static String lists(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof androidx.viewpager.widget.ViewPager || view instanceof com.google.android.material.tabs.TabLayout
                || view instanceof androidx.recyclerview.widget.RecyclerView) {
            out.append(view).append(" h=").append(view.getHeight()).append('\n');
        }
        if (view instanceof android.widget.AdapterView) {
            android.widget.Adapter adapter = ((android.widget.AdapterView<?>) view).getAdapter();
            out.append(view).append(" vis=").append(view.getVisibility()).append(" h=").append(view.getHeight())
                    .append(" items=").append(adapter == null ? -1 : adapter.getCount()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(lists(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Types the text into the dialog on top (its text field) and presses its OK button, as the user does. */
    public static void answerDialog(String text) throws InterruptedException {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("a dialog asks", dialog != null && dialog.isShowing());
        android.widget.EditText field = field(dialog.getWindow().getDecorView());
        field.setText(text);
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle(500);
    }

    private static android.widget.EditText field(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
