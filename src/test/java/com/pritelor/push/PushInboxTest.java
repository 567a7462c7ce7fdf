/*
 * Drives the push inbox through the app's test runner. A rich push fed into the app's FCM service
 * should appear in the /richpush list and count as one unread message. Opening it by serial
 * through /richpushmessage should bring the count to zero. Other tests check that settings shows
 * the notifications title while push is enabled, that repeated unread reads leave the shared
 * message-center inbox with the same number of listeners, and that the inbox adapter applies two
 * overlapping setItems calls as separate diffs. The unread helper subscribes, polls until a value
 * arrives, then disposes.
 */
package com.pritelor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.pritelor.core.model.Product;
import com.pritelor.evblivesafe.ZensaRixFcmListenerService;
import com.pritelor.push.messages.PushInbox;
import com.pritelor.push.messages.view.DefaultSentTimeFormatter;
import com.pritelor.push.messages.view.InboxAdapter;
import com.pritelor.push.messages.view.model.DefaultMessageViewModel;
import com.pritelor.push.messages.view.model.MessageViewModel;
import com.pritelor.push.messages.view.theme.DefaultRichPushMessageTheme;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.pojo.Nav;
import com.urbanairship.messagecenter.Inbox;
import com.urbanairship.messagecenter.MessageCenter;

import androidx.recyclerview.widget.RecyclerView;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

/** The push inbox: a received rich push is listed unread, opening it shows it and marks it read. */
@RunWith(AppTestRunner.class)
public class PushInboxTest {

    @Test
    public void aRichPushIsListedAndOpeningItMarksItRead() throws Exception {
        // a rich push arrives through the app's FCM service
        ZensaRixFcmListenerService fcm = Robolectric.setupService(ZensaRixFcmListenerService.class);
        // The _uamid data value is the serial the test later opens the message by, and the ALERT
        // text is what both screens are searched for.
        fcm.onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("_uamid", "rich-1")
                .addData("com.urbanairship.push.ALERT", "Keynote moved to Hall B")
                .build());

        FragmentActivity inbox = Screens.open("/richpush");
        assertTrue(Screens.text(inbox), Screens.text(inbox).contains("Keynote moved to Hall B"));
        // The count is read through the PushInbox use case rather than from the screen, so the
        // assertion checks the stored read state.
        PushInbox messages = Product.getInstance().getAppComponent(PushAppComponent.class).getInbox();
        // unread returns an Integer that is null when no count arrived in time, so a timeout fails
        // this equality check instead of throwing.
        assertEquals(Integer.valueOf(1), unread(messages));

        // The message screen is addressed by a Nav whose serial is the pushed _uamid, turned into
        // the Android URI string that Screens.open takes.
        Nav open = new Nav("/richpushmessage");
        open.setSerial("rich-1");
        FragmentActivity message = Screens.open(open.toAndroidUri().toString());
        assertTrue(Screens.text(message), Screens.text(message).contains("Keynote moved to Hall B"));
        // Opening the message is expected to mark it read, so the same use case must now report
        // zero.
        assertEquals(Integer.valueOf(0), unread(messages));
    }

    @Test
    public void settingsShowsTheNotificationsSectionWhilePushIsConfigured() throws Exception {
        // The precondition is checked first, so a disabled push config fails here rather than at
        // the text search below.
        assertTrue(Product.getInstance().getAppComponent(PushAppComponent.class).getConfig().isEnabled());
        FragmentActivity settings = Screens.open("/settings");
        // The title is looked up from the string resource rather than written out, so the check
        // follows whatever the resource holds.
        String title = settings.getString(com.selbero.azimov.R.string.J9);
        assertTrue(Screens.text(settings), Screens.text(settings).contains(title));
    }

    @Test
    public void readingTheUnreadCountAgainAddsNoInboxListener() throws Exception {
        // The inbox screen is opened first, so any listener it adds is already counted in the
        // baseline.
        Screens.open("/richpush");
        PushInbox messages = Product.getInstance().getAppComponent(PushAppComponent.class).getInbox();
        // One read before the baseline lets any first-time registration happen, so the comparison
        // covers only repeated reads.
        unread(messages);
        int listeners = inboxListeners();
        unread(messages);
        unread(messages);
        // Each unread call disposes its observer, so two more reads must leave the list the same
        // size; a growing list would mean a subscription that outlives its observer.
        assertEquals(listeners, inboxListeners());
    }

    @Test
    public void aSecondListSetBeforeTheFirstLandsIsShownAndNotifiedAsItsOwnDiff() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The adapter is built directly with the default formatter and theme, outside any screen,
        // so only its diffing and change notifications are exercised.
        InboxAdapter adapter = new InboxAdapter(new DefaultSentTimeFormatter(app.getResources()), new DefaultRichPushMessageTheme(app));
        int[] rows = {0};
        // Keeps a running row total: inserts add and removals subtract, so the total matches the
        // item count only if each diff was worked out against the list shown before it.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { rows[0] += count; }
            @Override public void onItemRangeRemoved(int start, int count) { rows[0] -= count; }
        });
        MessageViewModel a = new DefaultMessageViewModel("a", "A", "", new Date(), false);
        MessageViewModel b = new DefaultMessageViewModel("b", "B", "", new Date(), false);
        TestObserver<Void> first = adapter.setItems(Arrays.asList(a)).test();
        // The second setItems is subscribed before the first has completed, so the two diffs can
        // overlap.
        TestObserver<Void> second = adapter.setItems(Arrays.asList(a, b)).test();
        // Idles in 100 ms steps, at most 100 times, until both completables have completed.
        for (int i = 0; i < 100 && first.completions() + second.completions() < 2; i++) {
            Screens.idle(100);
        }
        assertEquals(2, adapter.getItemCount());
        // First list [a] inserts 1 row, and [a, b] then inserts 1 more, for a total of 2. If the
        // second diff were taken against an empty list, it would insert 2 and the total would be
        // 3.
        assertEquals(2, rows[0]);
    }

    /** The listeners on the shared inbox, which no view shows. */
    private static int inboxListeners() throws Exception {
        // Reads the Inbox class's private listeners field by reflection and counts its entries on
        // the shared instance. If the field is renamed, getDeclaredField throws
        // NoSuchFieldException.
        java.lang.reflect.Field listeners = Inbox.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((java.util.List<?>) listeners.get(MessageCenter.shared().getInbox())).size();
    }

    private static Integer unread(PushInbox inbox) throws InterruptedException {
        // test() subscribes at once. The loop then idles in 100 ms steps, at most 300 times (about
        // 30 seconds), until at least one value arrives.
        TestObserver<Integer> count = inbox.getUnreadMessageCountUseCase().getUnreadMessageCount().test();
        for (int i = 0; i < 300 && count.values().isEmpty(); i++) {
            Screens.idle(100);
        }
        // Disposing ends the subscription, so the next call starts fresh. The last emitted value
        // is returned, or null if none came in time.
        count.dispose();
        return count.values().isEmpty() ? null : count.values().get(count.values().size() - 1);
    }
}
