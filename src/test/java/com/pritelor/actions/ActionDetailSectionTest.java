package com.pritelor.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.actions.api.ActionModel;
import com.pritelor.actions.api.ActionRegistry;
import com.pritelor.actions.api.ActionType;
import com.pritelor.actions.api.ActionViewStyle;
import com.pritelor.actions.integration.view.ActionLayoutManager;
import com.pritelor.actions.integration.view.ActionView;
import com.pritelor.actions.integration.view.ActionViewRecycler;
import com.pritelor.actions.integration.view.ActionViewRow;
import com.pritelor.actions.integration.view.RowActionLayoutManager;
import com.pritelor.core.model.ObjectIdentifier;
import com.pritelor.core.model.ObjectType;
import com.pritelor.core.model.Product;
import com.pritelor.reminders.RemindersComponent;
import com.pritelor.reminders.feature.semantics.ReminderSemantics;
import com.pritelor.reminders.feature.receiver.RemindersAlarmReceiver;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.fragments.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;


/** A session's detail screen shows its reminder action; a tap on its words invokes it and the button shows the reminder set. */
@RunWith(AppTestRunner.class)
public class ActionDetailSectionTest {

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static <T extends View> List<T> find(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
        return into;
    }

    /** The action's text that reads the words, once laid out as the screen is. */
    static TextView words(View root, String text) {
        Screens.text(root); // a layout pass, as the screen gets one
        for (ActionView action : find(root, ActionView.class, new ArrayList<>())) {
            for (TextView t : find(action, TextView.class, new ArrayList<>())) {
                if (text.contentEquals(t.getText()) && t.isShown()) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A finger's tap on the middle of the view, through the window as a touch goes. */
    static void tap(View root, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String dump(View v, String indent) {
        StringBuilder b = new StringBuilder(indent + v.getClass().getSimpleName() + " vis=" + v.getVisibility()
                + " " + v.getWidth() + "x" + v.getHeight() + " click=" + v.hasOnClickListeners()
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + "\n");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(dump(((ViewGroup) v).getChildAt(i), indent + "  "));
            }
        }
        return b.toString();
    }

    static boolean shows(View view, String text) {
        for (TextView t : find(view, TextView.class, new ArrayList<>())) {
            if (text.contentEquals(t.getText()) && t.isShown()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theReminderActionOnASessionsDetailScreenIsInvokedByATap() throws Exception {
        // the detail screen of a session of day two (one that has started offers no reminder), opened as the app opens it
        View root = Screens.open("/event/8").getWindow().getDecorView();
        await(() -> !find(root, ActionView.class, new ArrayList<>()).isEmpty());

        List<ActionView> actions = find(root, ActionView.class, new ArrayList<>());
        assertEquals(1, actions.size());
        assertNotNull(find(root, ActionViewRow.class, new ArrayList<>()).get(0));
        ReminderSemantics semantics = Product.getInstance().getAppComponent(RemindersComponent.class).createSemantics();
        String reminderOn = semantics.getActionReminderOn();
        // the loaded action (the reminder, off) replaces the placeholder; the user taps its words
        await(() -> words(root, semantics.getReminderOffAction()) != null);
        TextView words = words(root, semantics.getReminderOffAction());
        assertNotNull(dump(find(root, ActionViewRow.class, new ArrayList<>()).get(0), ""), words);
        tap(root, words);
        await(() -> { Screens.text(root); return shows(root, reminderOn); });
        assertTrue(shows(root, reminderOn));

        // the reminder set from the screen goes off and posts the session's notification
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        await(() -> !alarms.getScheduledAlarms().isEmpty());
        Intent fired = Shadows.shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        new RemindersAlarmReceiver().onReceive(app, fired);
        List<Notification> posted = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Day Two Keynote", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    /** One action of its own type on session 1. */
    static java.util.Map<ActionType, ActionModel> action(String name) {
        ActionType type = () -> name;
        ObjectIdentifier session = new ObjectIdentifier(new ObjectType("session", null), "1");
        return Collections.singletonMap(type, new ActionModel() {
            public ActionType getType() { return type; }
            public ObjectIdentifier getIdentifier() { return session; }
        });
    }

    @Test
    public void aRowKeepsItsOwnItemStylingAfterItsOverflowPopupIsOpened() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a row whose layout gives its items a title size of their own
        ActionViewRow row = new ActionViewRow(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.pritelor.actions.runtime.R.attr.titleTextSize, "30px").build());
        activity.setContentView(row);
        row.setRecycler(new ActionViewRecycler(new ActionRegistry(), new ActionViewRecycler.RecycledViewPool(15)));
        row.setLayoutManager(new RowActionLayoutManager(ActionViewStyle.Large, ActionLayoutManager.Orientation.Horizontal, false, 42));
        row.setActions(action("first"));
        // the user opens the overflow (the action is not laid out yet, so it is overflown), then the row's actions are set again
        row.getOverflowView().performClick();
        row.setActions(action("second"));

        assertEquals(30f, find(row, ActionView.class, new ArrayList<>()).get(0).getStyleable().getTitleTextStyle().getSize(), 0f);
    }
}
