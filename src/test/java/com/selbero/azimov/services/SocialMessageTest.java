/*
 * Exercises the private social network against one BackendStandIn shared by the class. Posts,
 * replies and likes are written into the local stores as pending, the send APIs push them, and the
 * tests read the backend's psn array from its state file to see what it kept. Screens opens routes
 * such as /psn and /psn_message?serial=, and the row helpers find views by the text they show, so
 * the checks run on what the screen actually displays. Most tests sign in and wait for a post to
 * reach the backend before opening a screen that should show it.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.database.attendee.AttendeeDbUtil;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.SocialMessageController;
import com.selbero.azimov.fragments.Private_Social_Network_Fragment;
import com.selbero.azimov.fragments.Private_Social_Network_Message_Fragment;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.model.Comment;
import com.selbero.azimov.model.SocialLikesStore;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.store.SocialCommentStore;
import com.selbero.azimov.store.SocialMessageStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** A post written on the social network screen is stored as pending, sent by SocialMessageApi and kept by the backend. */
@RunWith(AppTestRunner.class)
public class SocialMessageTest {
    /**
     * Every helper that checks what the backend kept reads this file.
     */
    private static final File STATE = new File("target/SocialMessageTest/state.json");
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the whole class, so posts from earlier tests stay kept while later
        // tests run. Lookups therefore match on random uuids or on texts used only once.
        backend = BackendStandIn.start(8089, STATE, true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void aPostReachesTheStream() throws Exception {
        Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));

        // as Private_Social_Network_Message_Post_Fragment.submitMessage does
        String uuid = UUID.randomUUID().toString();
        // The sender is the signed-in attendee's uuid. The body carries a hashtag, and the tag
        // list holds keynote without the hash sign.
        SocialMessage message = new SocialMessage(uuid, null, AttendeeApi.getInstance().getAttendeeUuid(), new Date(), 0, 0,
                null, null, "See you at the #keynote", null, null, false, Collections.singletonList("keynote"), true, null);
        // The two flags, true then false, are the same ones post() uses for a new outgoing post.
        // The last assertion of the test waits for this message to leave the pending list.
        SocialMessageStore.getInstance().saveMessage(message, true, false);
        SocialMessageApi.getInstance().schedulePendingMessages();

        assertTrue("the post was not sent", Attendees.waitFor(() -> posted(uuid) != null));
        assertEquals("See you at the #keynote", posted(uuid).getString("message"));
        // Checks the sender id that the backend records for the signed-in attendee, which differs
        // from the uuid that was sent.
        assertEquals(1, posted(uuid).getInt("sender_id"));
        // An empty pending list shows the store marked the message as sent once the backend
        // answered.
        assertTrue(Attendees.waitFor(() -> SocialMessageStore.getInstance().getPendingMessages().isEmpty()));
    }

    @Test
    public void twoPostsShowOnTheStreamAndAReplyOnItsMessage() throws Exception {
        FragmentActivity main = Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        String first = post("Who is going to the #keynote?");
        String second = post("Great coffee at the Expo Hall");
        // Waits on both posts because the two sends run asynchronously and may finish in either
        // order.
        assertTrue("the posts were not sent", Attendees.waitFor(() -> posted(first) != null && posted(second) != null));

        FragmentActivity stream = Screens.open("/psn");
        // Screens.screen returns the fragment being shown, which confirms that the route opened
        // the stream screen.
        assertTrue(Screens.screen(stream) instanceof Private_Social_Network_Fragment);
        assertTrue(Screens.text(stream), Attendees.waitFor(() -> Screens.text(stream).contains("Who is going to the #keynote?")
                && Screens.text(stream).contains("Great coffee at the Expo Hall")));
        // each row draws its post's words: its message view (SocialMessageHolder) has lines to show them
        for (String words : new String[]{"Who is going to the #keynote?", "Great coffee at the Expo Hall"}) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches views whose text contains the words, ignoring case. The
            // first match is taken as the message view whose id and height are checked.
            stream.getWindow().getDecorView().findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
            // A positive height shows the view was laid out with room for the text, not merely
            // given the text.
            assertTrue(words, found.get(0).getId() == R.id.c7 && found.get(0).getHeight() > 0);
        }

        // the post's row opens it (SocialMessageHolder) and the reply is written below it
        assertTrue(Attendees.waitFor(() -> SocialMessageStore.getInstance().getPendingMessages().isEmpty()));
        FragmentActivity shown = Screens.open("/psn_message?serial=" + first);
        assertTrue(Screens.screen(shown) instanceof Private_Social_Network_Message_Fragment);
        assertTrue(Screens.text(shown), Screens.text(shown).contains("Who is going to the #keynote?"));
        ((EditText) shown.findViewById(R.id.T0)).setText("Me, front row!");
        shown.findViewById(R.id.z).performClick();
        // the post the reply is written under was sent already: it does not wait to be sent again
        assertTrue(SocialMessageStore.getInstance().getPendingMessages().isEmpty());
        // A reply is kept in the same psn array as a message whose parent_uuid is the first post's
        // uuid.
        assertTrue("the reply was not sent", Attendees.waitFor(() -> stored("parent_uuid", first) != null));
        assertEquals("Me, front row!", stored("parent_uuid", first).getString("message"));
        assertTrue(Screens.text(shown), Attendees.waitFor(() -> Screens.text(shown).contains("Me, front row!")));

        // sent while an earlier send waited for its answer, each post and the reply are kept once
        assertTrue(Attendees.waitFor(() -> new SocialCommentStore().getPendingComments().isEmpty()));
        // A new stream screen reads the posts back after every send has finished.
        FragmentActivity again = Screens.open("/psn");
        assertTrue(Screens.text(again), Attendees.waitFor(() -> Screens.text(again).contains("Who is going to the #keynote?")
                && Screens.text(again).contains("Great coffee at the Expo Hall")));
        assertTrue(Attendees.waitFor(() -> SocialMessageStore.getInstance().getPendingMessages().isEmpty()));
        // kept returns every match rather than only the first, so a size of 1 rules out a
        // duplicate.
        assertEquals(1, kept("uuid", first).size());
        assertEquals(1, kept("uuid", second).size());
        // The reply is counted by its text because its uuid was created inside the screen and is
        // unknown to the test.
        assertEquals(1, kept("message", "Me, front row!").size());
    }

    @Test
    public void aPostWithTwoRepliesShowsThemWhenOpenedAgain() throws Exception {
        String uuid = adaPosts("Lunch at the harbour?");
        FragmentActivity shown = Screens.open("/psn_message?serial=" + uuid);
        // an empty reply is refused: nothing waits to be sent
        shown.findViewById(R.id.z).performClick();
        // A new SocialCommentStore instance reads the stored pending replies, so no state cached
        // in an earlier instance is involved.
        assertTrue(new SocialCommentStore().getPendingComments().isEmpty());
        for (String reply : new String[]{"Count me in.", "Table for four booked."}) {
            ((EditText) shown.findViewById(R.id.T0)).setText(reply);
            shown.findViewById(R.id.z).performClick();
            // only this reply waits to be sent, not the one sent before it
            for (Comment pending : new SocialCommentStore().getPendingComments()) {
                assertEquals(reply, pending.getMessage());
            }
            // Matches the reply by its text here rather than by parent, because both replies share
            // the same parent post.
            assertTrue("the reply was not sent", Attendees.waitFor(() -> stored("message", reply) != null));
            // Waits for the pending list to empty before the next reply, which keeps the per-reply
            // pending check exact.
            assertTrue(Attendees.waitFor(() -> new SocialCommentStore().getPendingComments().isEmpty()));
        }

        // A freshly opened screen loads the replies again instead of reusing the views of the
        // first screen.
        FragmentActivity reopened = Screens.open("/psn_message?serial=" + uuid);
        assertTrue(Screens.text(reopened), Attendees.waitFor(() -> Screens.text(reopened).contains("Count me in.")
                && Screens.text(reopened).contains("Table for four booked.")));
    }

    @Test
    public void aReplysRowShowsItsWritersPicture() throws Exception {
        Attendees.signInAda();
        String uuid = post("Who has the venue map?");
        assertTrue("the post was not sent", Attendees.waitFor(() -> posted(uuid) != null));
        // Emil, whose profile has a picture, replies from his own phone
        String url = "https://pictures.invalid/emil.png";
        // Writes a picture URL straight into the local attendee table, so the reply row has a
        // picture URL to show for its writer.
        AttendeeDbUtil.getSqliteDatabase().execSQL("UPDATE attendee SET picture_url = ? WHERE serial = 5", new Object[]{url});
        // A second attendee authenticates directly against the backend, outside the app, and the
        // token it gets signs the reply request below.
        String token = new JSONObject(backend.post("v1/live/authenticate", "{\"user\": \"emil@demo26.invalid\", \"pass\": \"emil-pass\"}", null)).getString("token");
        // parent_uuid ties the reply to the post written above.
        backend.post("v2/streams/demo26/messages", "{\"uuid\": \"e-r1\", \"parent_uuid\": \"" + uuid + "\", \"message\": \"Page 4 of the guide.\"}", token);

        FragmentActivity shown = Screens.open("/psn_message?serial=" + uuid);
        assertTrue(Screens.text(shown), Attendees.waitFor(() -> Screens.text(shown).contains("Page 4 of the guide.")));
        // row climbs from the reply's text to the first ancestor holding l5. The tag l5 carries
        // under image_util_url is the URL the image view was given.
        assertEquals(url, row(shown, "Page 4 of the guide.", R.id.l5).findViewById(R.id.l5).getTag(R.id.image_util_url));
    }

    @Test
    public void aStreamsNewFilterShowsOnlyItsTagsPostsOnTheNextSync() throws Exception {
        Attendees.open("/schedule");
        // One message is tagged keynote and one is untagged, so the filter has something to
        // remove.
        List<String> texts = Arrays.asList("Doors open at 9 for the #keynote", "Lost: a blue umbrella");
        for (String text : texts) {
            // Unlike post(), the flags here are false then true and no send is scheduled. The tag
            // list follows from whether the text has a hashtag.
            SocialMessageStore.getInstance().saveMessage(new SocialMessage(UUID.randomUUID().toString(), null, "1", new Date(), 0, 0,
                    null, null, text, null, null, false, text.contains("#") ? Collections.singletonList("keynote") : Collections.emptyList(),
                    true, null), false, true);
        }
        // A no-op listener leaves the test reading the controller's messages directly instead of
        // reacting to its callbacks.
        SocialMessageController controller = new SocialMessageController(() -> { });
        // The load completes asynchronously, which is why the assertion below polls.
        controller.refreshIfChanged();
        assertTrue(bodies(controller).toString(), Attendees.waitFor(() -> bodies(controller).containsAll(texts)));
        // the filter changes; the next sync brings nothing new, as SocialMessageApi's listener then refreshes
        controller.setFilter("keynote");
        // Called again after setFilter so the controller reloads under the new filter.
        controller.refreshIfChanged();
        // Waits until the untagged message drops out, then checks the tagged one remains, so the
        // filter removed only what it should.
        assertTrue(bodies(controller).toString(), Attendees.waitFor(() -> !bodies(controller).contains(texts.get(1))));
        assertTrue(bodies(controller).toString(), bodies(controller).contains(texts.get(0)));
    }

    /** The words of the posts the controller holds. */
    private static List<String> bodies(SocialMessageController controller) {
        List<String> bodies = new ArrayList<>();
        // Returns an empty list when the controller holds no messages, which the containment
        // checks above read as not loaded yet.
        for (SocialMessage message : controller.getMessages()) {
            bodies.add(message.getBody());
        }
        return bodies;
    }

    @Test
    public void aLikeIsKeptByTheBackend() throws Exception {
        String uuid = adaPosts("Slides are online");
        FragmentActivity stream = Screens.open("/psn");
        assertTrue(Attendees.waitFor(() -> Screens.text(stream).contains("Slides are online")));
        // Clicks U3 in the row containing the post's text, which records a like that waits to be
        // sent.
        row(stream, "Slides are online").findViewById(R.id.U3).performClick();
        assertTrue("the like was not sent", Attendees.waitFor(() -> SocialLikesStore.getInstance().getPendingLikes().isEmpty()));

        // the stream read again from the backend still counts the like
        FragmentActivity again = Screens.open("/psn");
        assertTrue(Attendees.waitFor(() -> Screens.text(again).contains("Slides are online")));
        // Finds b7 in a row of the newly opened stream. It must be visible and read exactly 1, and
        // contentEquals compares the CharSequence without converting it to a String.
        TextView count = row(again, "Slides are online").findViewById(R.id.b7);
        assertTrue("the like count: '" + count.getText() + "'", count.getVisibility() == View.VISIBLE && "1".contentEquals(count.getText()));
    }

    @Test
    public void aDeletedPostStaysDeleted() throws Exception {
        String uuid = adaPosts("Typo, ignore this");
        // Opens the post's own screen by its uuid, where the author's menu item is offered.
        FragmentActivity shown = Screens.open("/psn_message?serial=" + uuid);
        // the author's menu item Delete (13) asks first
        Screens.screen(shown).onOptionsItemSelected(new RoboMenuItem(13));
        // Gives the confirmation dialog time to appear before the latest dialog is fetched.
        Screens.idle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion is queued by uuid, and an empty pending-delete list means it was sent.
        assertTrue("the deletion was not sent", Attendees.waitFor(() -> SocialMessageStore.getInstance().getPendingDeleteUuids().isEmpty()));

        FragmentActivity stream = Screens.open("/psn");
        // Uses a fixed wait instead of a poll, because the check is that text never appears, and
        // there is no condition to wait for.
        Screens.idle(2000);
        assertTrue(Screens.text(stream), !Screens.text(stream).contains("Typo, ignore this"));
        // posted returns null once no kept message has this uuid, which shows the backend dropped
        // the post from its psn array.
        assertEquals(null, posted(uuid));
    }

    /** Ada signs in and writes a post that the backend keeps; its uuid. */
    private static String adaPosts(String text) throws Exception {
        Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        String uuid = post(text);
        // Every caller therefore starts from a post the backend already holds, and its uuid can
        // open the post's message screen.
        assertTrue("the post was not sent", Attendees.waitFor(() -> posted(uuid) != null));
        return uuid;
    }

    /** The stream's row (SocialMessageHolder) that shows the words. */
    private static View row(FragmentActivity stream, String words) {
        // U3 is present in each stream row, so climbing to the first ancestor that holds it lands
        // on the row.
        return row(stream, words, R.id.U3);
    }

    /** The row that shows the words: the first view around them that holds the view with the id. */
    private static View row(FragmentActivity stream, String words, int id) {
        ArrayList<View> found = new ArrayList<>();
        stream.getWindow().getDecorView().findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // Climbs parents from the matched text view to the first one that contains the id. That
        // ancestor is taken as the row.
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** A post as Private_Social_Network_Message_Post_Fragment.submitMessage sends it; its uuid. */
    private static String post(String text) {
        String uuid = UUID.randomUUID().toString();
        // Flags true then false mark a new outgoing post. The tag list is empty even if the text
        // contains a hashtag.
        SocialMessageStore.getInstance().saveMessage(new SocialMessage(uuid, null, AttendeeApi.getInstance().getAttendeeUuid(),
                new Date(), 0, 0, null, null, text, null, null, false, Collections.emptyList(), true, null), true, false);
        // Starts sending pending messages and returns at once; callers wait on posted to know the
        // post arrived.
        SocialMessageApi.getInstance().schedulePendingMessages();
        return uuid;
    }

    private static JSONObject posted(String uuid) {
        return stored("uuid", uuid);
    }

    /** The first message the backend keeps whose field has the value. */
    private static JSONObject stored(String field, String value) {
        List<JSONObject> found = kept(field, value);
        // Returns null when nothing matches, which is what the waitFor polls treat as not yet
        // kept.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The messages the backend keeps whose field has the value (none before it writes its state). */
    private static List<JSONObject> kept(String field, String value) {
        List<JSONObject> found = new ArrayList<>();
        try {
            // The backend keeps every message, replies included, in a single psn array.
            JSONArray psn = new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8)).getJSONArray("psn");
            for (int i = 0; i < psn.length(); i++) {
                if (value.equals(psn.getJSONObject(i).getString(field))) {
                    found.add(psn.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            // not written yet
        }
        // Returns the matches collected so far, which is empty if the file was missing or
        // unreadable.
        return found;
    }
}
