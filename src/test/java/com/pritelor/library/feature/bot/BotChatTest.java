/*
 * Drives the bot screen, opened through Attendees.open, with a BackendStandIn on port 8089
 * running. Tests type into the input field, click send and poll the screen's text with
 * Attendees.waitFor until the expected answer appears. They check the answer's text and suggested
 * topic, a session card's title contrast, the input hint and greeting colours, the drawer entry,
 * the order of two answers, and a card adapter whose diff throws. top walks the view tree to
 * compare where two answers sit in the window.
 */
package com.pritelor.library.feature.bot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.library.feature.bot.view.BotFragment;
import com.pritelor.library.feature.bot.view.chat.CompoundItem;
import com.pritelor.library.feature.bot.view.chat.CompoundItemAdapter;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.StartApp;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.services.Attendees;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Chatting with the event's bot (/bot?id=1, BotModule's screen) as a visitor who is not logged in. */
@RunWith(AppTestRunner.class)
public class BotChatTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/BotChatTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        // @AfterClass runs even after failures, so port 8089 is free for the next class that
        // starts a backend.
        backend.close();
    }

    @Test
    public void theBotAnswersWithTheMatchingSessionsAndSuggestsTheirTopics() throws Exception {
        FragmentActivity main = Attendees.open("/bot?id=1");
        Fragment screen = Screens.screen(main);
        assertTrue("the screen is " + screen, screen instanceof BotFragment);
        View root = screen.getView();
        // Waiting for the greeting first means the chat has loaded before the first question is
        // sent.
        assertTrue(Screens.text(root), Attendees.waitFor(() -> Screens.text(root).contains("Ask me about the sessions")));

        ((EditText) root.findViewById(R.id.input_field)).setText("sync");
        root.findViewById(R.id.send_button).performClick();

        // On failure, SurveySubmitTest.describe lists the screen's views. The expected text counts
        // exactly 2 matching sessions.
        assertTrue(com.pritelor.library.feature.surveys.SurveySubmitTest.describe(root), Attendees.waitFor(() -> Screens.text(root).contains("I found 2 sessions about \"sync\"")));
        String shown = Screens.text(root);
        // One of the two matching sessions must be listed by title.
        assertTrue(shown, shown.contains("Hands-on Workshop: Sync Protocols"));
        // the answer's additional content: the sessions' topic as a suggestion
        assertTrue(shown, shown.contains("Engineering"));
    }

    @Test
    public void theSessionCardsTitleReadsOnItsCard() throws Exception {
        View root = Screens.screen(Attendees.open("/bot")).getView();
        assertTrue(Screens.text(root), Attendees.waitFor(() -> Screens.text(root).contains("Ask me about the sessions")));
        ((EditText) root.findViewById(R.id.input_field)).setText("sync");
        root.findViewById(R.id.send_button).performClick();

        // the answer's cards, at the foot of the chat (scrolled down to, after the earlier cases' answers)
        RecyclerView chat = root.findViewById(R.id.m);
        String session = "Hands-on Workshop: Sync Protocols";
        assertTrue(Screens.text(root), Attendees.waitFor(() -> {
            // Each poll scrolls to the last item, so the RecyclerView binds the newest answer's
            // cards, which can sit below the rows already shown.
            chat.scrollToPosition(chat.getAdapter().getItemCount() - 1);
            return StartApp.Session.find(root, session) != null;
        }));
        // StartApp.Session.find returns a View, and it is cast to TextView to read its text
        // colour.
        TextView title = (TextView) StartApp.Session.find(root, session);
        View card = title;
        // Climbs the parents until it reaches a CardView; the title is expected to sit inside one.
        while (!(card instanceof CardView)) {
            card = (View) card.getParent();
        }
        // the grey card (R.color.k) took the title's grey #757575: 2.5:1
        double contrast = ColorUtils.calculateContrast(title.getCurrentTextColor(), ((CardView) card).getCardBackgroundColor().getDefaultColor());
        // 4.5:1 is the usual minimum contrast for body text. ColorUtils compares the title's
        // current colour with the card's default background colour.
        assertTrue("the card's title reads at " + contrast + ":1", contrast >= 4.5);
    }

    @Test
    public void theBotShowsItsInputHintAndAReadableGreeting() throws Exception {
        FragmentActivity main = Attendees.open("/bot?id=1");
        View root = Screens.screen(main).getView();
        assertTrue(Screens.text(root), Attendees.waitFor(() -> Screens.text(root).contains("Ask me about the sessions")));

        assertEquals("Ask me a question", ((EditText) root.findViewById(R.id.input_field)).getHint().toString());
        TextView greeting = root.findViewById(R.id.tv_message);
        CardView bubble = root.findViewById(R.id.cv_message);
        // Only inequality is checked: any text colour that differs from the bubble's background
        // passes.
        assertNotEquals("the greeting's text is drawn in its bubble's colour",
                bubble.getCardBackgroundColor().getDefaultColor(), greeting.getCurrentTextColor());
    }

    @Test
    public void theDrawerOffersTheBotWhichAnswersASecondQuestion() throws Exception {
        // The drawer is opened with animate set to false, so it opens at once, without waiting for
        // an animation.
        FragmentActivity main = Attendees.open("/schedule");
        // the drawer's item for the bot (the event's navigation) shows the bot's name once it is loaded
        ((DrawerLayout) main.findViewById(com.selbero.azimov.R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        View menu = main.findViewById(com.selbero.azimov.R.id.left_drawer);
        // The bot's name shows in the drawer only once it has loaded, so the drawer's text is
        // polled for it.
        assertTrue(Screens.text(menu), Attendees.waitFor(() -> Screens.text(menu).contains("Summit Assistant")));

        View root = Screens.screen(Attendees.open("/bot?id=1")).getView();
        assertTrue(Screens.text(root), Attendees.waitFor(() -> Screens.text(root).contains("Ask me about the sessions")));
        // Each question waits for its own answer before the next is typed. The check after the
        // loop then needs the lunch answer's y to be greater than design's.
        for (String question : new String[]{"design", "lunch"}) {
            ((EditText) root.findViewById(R.id.input_field)).setText(question);
            root.findViewById(R.id.send_button).performClick();
            assertTrue(Screens.text(root), Attendees.waitFor(() -> Screens.text(root).contains("about \"" + question + "\"")));
        }
        // a chat: the newest answer shows below the earlier one
        assertTrue(Screens.text(root), top(root, "about \"lunch\"") > top(root, "about \"design\""));
    }

    @Test
    public void aCardListWhoseDiffFailsKeepsItsCardsWithoutCrashing() throws Exception {
        FragmentActivity main = Attendees.open("/bot");
        // what reaches RxJava's error handler, which on a device ends the app
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Errors that RxJava cannot deliver go to crash instead of the default handler. The
        // finally block resets the handler to null so later tests get the default back.
        RxJavaPlugins.setErrorHandler(crash::set);
        try {
            CompoundItemAdapter cards = new CompoundItemAdapter(main, null);
            // setItems is reached by reflection, with access checks turned off.
            Method setItems = CompoundItemAdapter.class.getDeclaredMethod("setItems", List.class);
            setItems.setAccessible(true);
            // A one-item list holding null: the adapter must accept it and report a count of 1.
            setItems.invoke(cards, Collections.singletonList(null));
            assertTrue(Attendees.waitFor(() -> cards.getItemCount() == 1));
            // the next list's diff compares with the null card, whose equals call throws
            setItems.invoke(cards, Collections.singletonList(
                    new CompoundItem("Opening Keynote", null, null, 0, Uri.parse("https://demo26.invalid/"))));
            // Idling lets the diff against the null card run before the checks.
            Screens.idle(1000);
            assertNull("the failed diff crashed: " + crash.get(), crash.get());
            // The count must still be 1, so the failed diff neither crashed nor dropped the card
            // list.
            assertEquals(1, cards.getItemCount());
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    /** Where on the screen the text that holds the words shows. */
    private static int top(View view, String words) {
        // Searches depth first, in child order: the first TextView whose text contains the words
        // gives the y of its position in the window.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(words)) {
            // getLocationInWindow fills x at index 0 and y at index 1.
            int[] at = new int[2];
            view.getLocationInWindow(at);
            return at[1];
        }
        // The loop condition also ends at once for a view that is not a ViewGroup, so a leaf
        // without a match falls through to -1.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int top = top(((ViewGroup) view).getChildAt(i), words);
            // -1 is the only not-found value, so any y of 0 or more, including 0, ends the search.
            if (top >= 0) {
                return top;
            }
        }
        return -1;
    }

    @Test
    public void theBotRouteWithoutAnIdOpensTheEventsBotWhichAnswersTwoQuestions() throws Exception {
        // The route carries no id, and the greeting appearing shows that a bot screen opened
        // anyway.
        View root = Screens.screen(Attendees.open("/bot")).getView();
        assertTrue(Screens.text(root), Attendees.waitFor(() -> Screens.text(root).contains("Ask me about the sessions")));
        // each question once the answer to the one before has come: the send button takes no tap until
        // then (BotFragment.updateSendButton), where performClick would send anyway
        for (String question : new String[]{"sync", "design"}) {
            ((EditText) root.findViewById(R.id.input_field)).setText(question);
            root.findViewById(R.id.send_button).performClick();
            assertTrue(Screens.text(root), Attendees.waitFor(() -> Screens.text(root).contains("about \"" + question + "\"")));
        }
        // After the second answer, the first answer's sentence must still be on the screen.
        assertTrue(Screens.text(root), Screens.text(root).contains("I found 2 sessions about \"sync\""));
    }
}
