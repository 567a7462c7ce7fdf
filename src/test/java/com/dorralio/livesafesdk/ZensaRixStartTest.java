/*
 * Drives the ZensaRix tips flow end to end as a single test, because each step relies on the SDK
 * state the step before left behind. The test waits for the ZensaRixSDK singleton after the app
 * starts. It then opens the tips list and taps rows by their text through click. Robolectric only
 * records the activities those taps start, so the test builds each one by hand from its recorded
 * intent and searches its views with find. Submitted tips and the emergency tracking flag are read
 * back from the same SDK instance throughout.
 */
package com.dorralio.livesafesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.tip.ReportTipActivity;
import com.dorralio.livesafesdk.tip.TipHistoryActivity;
import com.pritelor.core.model.Product;
import com.pritelor.evblivesafe.component.ZensaRixAppComponent;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.fragments.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The safety tips screen (/zensarix) through the safety SDK stand-in: the session starts with the app's access
 * key, the organization's tip types are listed, a reported tip is kept and listed as previously submitted, an
 * empty one is not sent, and the emergency call turns tracking on until the user stops it.
 */
@RunWith(AppTestRunner.class)
public class ZensaRixStartTest {

    @Test
    public void aTipIsReportedAndAnEmergencyCallIsMadeAndStopped() throws Exception {
        assertNotNull(Product.getInstance().getAppComponent(ZensaRixAppComponent.class));
        Screens.open("/richpush"); // the app as started: the SDK's session starts with the push token
        // Polls up to 300 times with 100 ms of idling each, about 30 s. Both null checks are
        // needed: the singleton may exist before its organization does. The loop ends as soon as
        // both are present.
        for (int i = 0; i < 300 && (ZensaRixSDK.getInstance() == null || ZensaRixSDK.getInstance().getOrganization() == null); i++) {
            Screens.idle(100);
        }
        ZensaRixSDK sdk = ZensaRixSDK.getInstance();
        assertNotNull("no session", sdk.getOrganization());

        FragmentActivity tips = Screens.open("/zensarix");
        String text = Screens.text(tips);
        // The whole screen text is the failure message, so a missing row shows what was listed
        // instead.
        assertTrue(text, text.contains("Suspicious activity") && text.contains("Lost and found") && text.contains("Call for help"));

        // a tip reported: first with no message (not sent), then with one
        click(tips, "Lost and found");
        // The tap is only recorded, not launched, so the intent is taken here and the form
        // activity is built and set up from it.
        Intent report = Shadows.shadowOf(tips).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(ReportTipActivity.class, report).setup().get();
        View root = form.getWindow().getDecorView();
        // Nothing is typed yet, so this first press must send nothing and the submitted list must
        // stay empty.
        find(root, Button.class).performClick();
        assertTrue(sdk.getSubmittedTips().isEmpty());
        find(root, EditText.class).setText("Black backpack left at the coat check");
        find(root, Button.class).performClick();
        // After a successful send the form finishes itself, and the SDK then holds exactly one
        // tip.
        assertTrue(form.isFinishing());
        assertEquals(1, sdk.getSubmittedTips().size());

        click(tips, "Previously submitted tips");
        // The history screen is built the same way, from the intent the row's tap recorded.
        Activity history = Robolectric.buildActivity(TipHistoryActivity.class,
                Shadows.shadowOf(tips).getNextStartedActivity()).setup().get();
        // A listed tip reads as its type's name, a colon, then its message.
        assertTrue(Screens.text(history), Screens.text(history).contains("Lost and found: Black backpack left at the coat check"));

        // the emergency call: placed through the configured link, tracking on until stopped
        click(tips, "Call for help");
        Intent call = Shadows.shadowOf(tips).getNextStartedActivity();
        // The call screen may be started from the application context rather than from the
        // activity, so the application's recorded queue is checked as a fallback.
        if (call == null) {
            call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("the emergency call's screen was not started", call);
        Robolectric.buildActivity(DualPanelActivity.class, call).setup();
        // Building the started screen begins the call; tracking is then polled for up to about 30
        // s.
        for (int i = 0; i < 300 && !sdk.isEmergencyTracking(); i++) {
            Screens.idle(100);
        }
        assertTrue(sdk.isEmergencyTracking());
        // The emergency call adds a second submitted tip after the form's one, and that second tip
        // carries type id 13.
        assertEquals(2, sdk.getSubmittedTips().size());
        assertEquals(13, sdk.getSubmittedTips().get(1).getTipTypeId());

        // The tips screen is opened anew so its rows reflect the current tracking state. After the
        // stop row is tapped, both the flag and the row must be gone.
        tips = Screens.open("/zensarix");
        click(tips, "Stop sharing my location");
        assertFalse(sdk.isEmergencyTracking());
        assertFalse(Screens.text(tips), Screens.text(tips).contains("Stop sharing my location"));
    }

    /** Taps the list row that shows the text. */
    private static void click(Activity activity, String text) throws InterruptedException {
        // Called only for its side effect, a layout pass, so the list's visible rows exist as its
        // children.
        Screens.text(activity);
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        // Only the RecyclerView's current children are searched, so a row that is not laid out
        // cannot be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Screens.text(row).contains(text)) {
                row.performClick();
                // Idles 300 ms so the click's effects, such as a started activity, are in place
                // before the caller checks them.
                Screens.idle(300);
                return;
            }
        }
        throw new AssertionError("no row shows " + text + ":\n" + Screens.text(activity));
    }

    /**
     * Depth-first search that checks the view itself first and returns the first match, or null
     * when the tree has none of that type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
