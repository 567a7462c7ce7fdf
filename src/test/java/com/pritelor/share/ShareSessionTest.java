/*
 * Checks two ways of sharing a session: calling the share component's take-over render directly,
 * and tapping the share-by-text-message row on a session's details screen. Both read the intent
 * that Robolectric recorded as started and check that its text carries the session's title. The
 * first test also unwraps a chooser to its inner intent and checks the fallback share link.
 */
package com.pritelor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.actions.api.ActionTakeOverRender;
import com.pritelor.core.model.ObjectIdentifier;
import com.pritelor.core.model.ObjectType;
import com.pritelor.core.model.Product;
import com.pritelor.share.action.data.ShareActionModel;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.fragments.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Sharing a session: the share action on a session's screen hands a share intent with the session's title and link to the system. */
@RunWith(AppTestRunner.class)
public class ShareSessionTest {

    @Test
    public void sharingASessionStartsAShareWithItsTitleAndLink() throws Exception {
        // the take-over runs in the app's main activity (the session screen that hosts the share
        // button is the app's)
        FragmentActivity screen = Screens.open("/richpush");
        // The take-over render comes from the app's ShareComponent, fetched through Product.
        ActionTakeOverRender<ShareActionModel> share = Product.getInstance().getAppComponent(ShareComponent.class)
                .createShareActionProvider().getTakeOverRender();
        ShareActionModel[] reported = new ShareActionModel[1];
        // The session is named by type "session" and id "2"; the callback keeps the reported model
        // only for the failure message, and returns Unit because it implements a Kotlin function
        // type.
        share.takeOver(screen, new ShareActionModel(new ObjectIdentifier(new ObjectType("session", null), "2"),
                ShareActionModel.State.Invoked), model -> {
            reported[0] = model;
            return kotlin.Unit.INSTANCE;
        });
        Intent started = null;
        // Polls the screen activity's shadow for a recorded intent, for at most 300 idle rounds.
        for (int i = 0; i < 300 && started == null; i++) {
            Screens.idle(100);
            started = Shadows.shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull("no share was started; reported " + reported[0], started);
        // A chooser carries the real intent in EXTRA_INTENT, so it is unwrapped; a bare intent is
        // used as is.
        Intent send = Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Building Offline-First Apps"));
        // a session without its own link shares the fallback link to it
        assertTrue(text, text.contains("http://127.0.0.1:8089/share?") && text.contains("session_id=2"));
    }

    @Test
    public void aSessionsDetailsOfferSharingByEmailAndTextMessage() throws Exception {
        FragmentActivity details = Screens.open("/event/2");
        String shown = Screens.text(details);
        assertTrue(shown, shown.contains("Share by email") && shown.contains("Share by text message"));
        // Finds the clickable ancestor of the text view showing the label, because that ancestor
        // is what performClick is called on.
        View row = rowShowing(details.getWindow().getDecorView(), "Share by text message");
        assertNotNull(shown, row);
        row.performClick();
        // The intent may be recorded on the application or on the activity, depending on the
        // context that started it, so both are checked in turn.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) {
            started = Shadows.shadowOf(details).getNextStartedActivity();
        }
        assertNotNull("no share was started", started);
        // The started intent is expected to be a chooser whose EXTRA_INTENT carries the message
        // body under "sms_body".
        Intent sms = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("Building Offline-First Apps"));
    }

    /** The clickable row around the text view that shows the text. */
    private static View rowShowing(View view, String text) {
        // contentEquals compares the CharSequence's characters, so styled text matches too; the
        // first text view with the label decides the result, with no further search even when it
        // has no clickable ancestor.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            // Climbs the parents until one is clickable; a parent that is not a View ends the
            // climb with null.
            while (row != null && !row.isClickable()) {
                row = row.getParent() instanceof View ? (View) row.getParent() : null;
            }
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
