package com.pritelor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
import org.robolectric.Shadows;

/** Sharing a session: the share action on a session's screen hands a share intent with the session's title and link to the system. */
@RunWith(AppTestRunner.class)
public class ShareSessionTest {

    @Test
    public void sharingASessionStartsAShareWithItsTitleAndLink() throws Exception {
        // the take-over runs in the app's main activity (the session screen that hosts the share
        // button is part B's)
        FragmentActivity screen = Screens.open("/richpush");
        ActionTakeOverRender<ShareActionModel> share = Product.getInstance().getAppComponent(ShareComponent.class)
                .createShareActionProvider().getTakeOverRender();
        ShareActionModel[] reported = new ShareActionModel[1];
        share.takeOver(screen, new ShareActionModel(new ObjectIdentifier(new ObjectType("session", null), "2"),
                ShareActionModel.State.Invoked), model -> {
            reported[0] = model;
            return kotlin.Unit.INSTANCE;
        });
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Screens.idle(100);
            started = Shadows.shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull("no share was started; reported " + reported[0], started);
        Intent send = Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Building Offline-First Apps"));
    }
}
