/*
 * Sends social posts, comments, likes and deletions to the server, and fetches message lists that
 * it parses from JSON into SocialMessage objects. Outgoing work is read from local pending stores:
 * the message, comment and likes stores. Each item gets its own ApiRequest, and either a
 * successful result or a 404/409 response check removes or saves the item in its store. Other
 * failures leave it in place for a later syncAll. Fetches go through requestMessages; its callback
 * parses on a background thread, saves the list, optionally records the newest synced UUID per
 * hash tag in default prefs, then calls the listener. Callers reach the shared instance through
 * getInstance.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.PSNMessage;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Comment;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.SocialLikesStore;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.pojo.PSNPostRequestBuilder;
import com.selbero.azimov.pojo.Picture;
import com.selbero.azimov.store.SocialCommentStore;
import com.selbero.azimov.store.SocialMessageStore;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.PSNUtil;
import com.selbero.azimov.util.alert.AlertUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Social Message API service used to GET/POST messages, comments and likes
 *
 */
public class SocialMessageApi {

    private static final String logTag = SocialMessageApi.class.getCanonicalName();

    // The current instance of the social message API
    private static SocialMessageApi instance = null;

    // The message sync task
    private Disposable messageSyncTask = null;
    // The like sync task
    private Disposable likeSyncTask = null;

    // The message store used for model persistence
    private final SocialMessageStore messageStore = new SocialMessageStore();
    // The comment store used for model persistence
    private final SocialCommentStore commentStore = new SocialCommentStore();

    /**
     * Handle asynchronous message responses
     *
     */
    public interface SocialMessageSyncListener {
        /**
         * The messages have been loaded
         * @param messages the current messages
         */
        void onMessagesLoaded(List<SocialMessage> messages);
    }

    /**
     * Hidden constructor
     */
    private SocialMessageApi() {
    }

    /**
     * Schedule a comment to be posted
     * @param comment the comment to post
     */
    public void postComment(Comment comment) {

        // The body wraps a single entry in a "messages" array:
        // {"messages":[{"uuid","message","timestamp","parent_uuid"}]}.
        final JSONObject json = new JSONObject();
        final JSONArray messagesJson = new JSONArray();
        final JSONObject messageJson = new JSONObject();

        try {
            putMessageJson(comment, messageJson);

            // indicate the parent
            messageJson.put("parent_uuid", comment.getParentUuid());
            // The array is attached before the entry is added, which still works because the
            // object holds the array by reference, so the entry appears in the body.
            json.put("messages", messagesJson);
            messagesJson.put(messageJson);

            // Captured so both callbacks below remove the same pending entry.
            final String uuid = comment.getUuid();

            // Create the request
            final ApiRequest request = EbApiRequest.create(EbApiEndpoint.psn_messages);

            // Add the JSON body
            request.withJson(json);

            // Handle conflict or 404 results
            request.withResponseCheck((responseCode) -> {

                // On 404 or 409 the comment is dropped from the pending store and true is
                // returned. Any other code returns false and leaves the comment pending.
                if (isGoneOrConflict(responseCode)) {
                    commentStore.removePendingComment(uuid);

                    return true;
                }

                return false;
            });

            // Handle the response
            request.onJsonObject((success, response, result) -> {

                // Only a successful post clears the pending entry. Any other failure leaves it for
                // the next postPendingComments run.
                if (success) {
                    commentStore.removePendingComment(uuid);
                }
            });

            request.schedule();

        } catch (JSONException e) {
            // On a JSON failure nothing is scheduled and the pending store is left unchanged.
            Log.error(logTag, "Error Posting Comment");
            Log.verboseWithThrowable(logTag, "JSON Exception", e);
        }
    }

    /**
     * Post a message to the PSN
     * @param message the message to post
     */
    public void postMessage(final SocialMessage message) {

        final JSONObject json = new JSONObject();
        final JSONArray messagesJson = new JSONArray();
        final JSONObject messageJson = new JSONObject();

        try {
            putMessageJson(message, messageJson);

            // Include the pictures JSON
            Picture picture = message.getPicture();
            // Pictures are optional. A null picture leaves the key out rather than writing JSON
            // null.
            if (picture != null) {
                messageJson.put("picture", picture.toJson());
            }

            picture = message.getPictureBig();
            if (picture != null) {
                messageJson.put("picture_big", picture.toJson());
            }

            json.put("messages", messagesJson);
            messagesJson.put(messageJson);

            // Create the request
            final ApiRequest request = EbApiRequest.create(EbApiEndpoint.psn_messages);

            // Add the JSON body
            request.withJson(json);

            // Handle conflict or 404 results
            request.withResponseCheck((responseCode) -> onMessageError(message, responseCode));

            // Handle the response
            request.onJsonObject((success, response, result) ->
                onMessageResult(message, success, response, result));

            // A 404/409 check and a successful result both call saveMessage(message, false, true).
            // A failed result shows a toast instead, through onMessageResult.
            request.schedule();

        } catch (JSONException e) {
            Log.error(logTag, "Invalid message created");
            Log.verboseWithThrowable(logTag, "JSON Exception", e);
        }
    }

    /**
     * Fetch the message list, optionally filtered by hash tag and starting after a message UUID
     */
    public void fetchMessageList(final SocialMessageSyncListener listener, final String includeHashTag,
                                 final String minUuid) {

        // Create the params given the hash tag and/or minUUid
        final Map<String, Object> params = new HashMap<>();

        // TextUtils.isEmpty treats null and "" alike, so either one leaves the parameter out of
        // the map.
        if (!TextUtils.isEmpty(includeHashTag)) {
            params.put("hashtags", includeHashTag);
        }

        if (!TextUtils.isEmpty(minUuid)) {
            params.put("since_message_uuid", minUuid);
        }

        // The params map may be empty but is never null here, so handleMessagesResponse reads the
        // "hashtags" key from it. Passing true for updateLastIds makes the fetch record the
        // since-UUID pref.
        requestMessages(EbApiEndpoint.psn_messages, listener, true, true, params);
    }

    /**
     * Fetch a message's detail by UUID
     * @param messageUuid the message's uuid
     */
    public void fetchMessageDetail(final String messageUuid, final SocialMessageSyncListener listener) {
        // setUrlPostfix is called on the enum constant itself, and an enum constant is a single
        // shared instance.
        EbApiEndpoint endpoint = EbApiEndpoint.psn_message_detail;
        endpoint.setUrlPostfix(messageUuid);
        // Detail fetches pass false for both flags and null params, so no since-UUID pref is
        // written.
        requestMessages(endpoint, listener,false, false, null);
    }

    /**
     * Sync all Social Message data - messages, comments, and likes
     */
    public void syncAll() {
        // Each call only queues or schedules its job; likes are additionally delayed 5 seconds by
        // their timer.
        schedulePendingMessages();
        schedulePendingComments();
        scheduleLikeSync();
        scheduleMessageDetailSync();
    }

    /**
     * Schedule a sync task to sync the social likes from the social likes store
     */
    public void scheduleLikeSync() {

        // Cancel the current like sync if possible
        if (likeSyncTask != null) {
            // Disposing a task that has not yet run cancels it, so repeated calls within the
            // 5-second window collapse into one sendPendingLikes run. Disposing a task that has
            // already finished does nothing.
            likeSyncTask.dispose();
        }

        // Runs sendPendingLikes once, 5 seconds from now, on the timer scheduler.
        likeSyncTask = ThreadManager.getTimer()
                .getScheduler().schedule(this::sendPendingLikes, 5, TimeUnit.SECONDS);
    }

    /**
     * Schedule pending messages
     */
    public void schedulePendingMessages() {

        // Cancel the current sync if possible
        if (messageSyncTask != null) {
            // A message sync that has not started yet is cancelled, so back-to-back calls send the
            // pending list once.
            messageSyncTask.dispose();
        }

        messageSyncTask = ThreadManager.getBackground()
                .getScheduler().schedule(this::sendPendingMessages);
    }

    /**
     * Schedule pending comments
     */
    public void schedulePendingComments() {
        // No handle is kept here, unlike the message and like syncs, so each call runs its own
        // pass over the pending comments.
        ThreadManager.getBackground().execute(this::postPendingComments);
    }

    /**
     * Schedule the message detail sync
     */
    public void scheduleMessageDetailSync() {
        ThreadManager.getBackground().execute(this::syncMessageDetails);
    }

    /**
     * @return true if the response code is 404 or 409
     */
    public boolean isGoneOrConflict(final int responseCode) {
        return (responseCode == 404) || (responseCode == 409);
    }

    /**
     * Entries leave the comment store only from postComment's callbacks, not in this loop.
     */
    private void postPendingComments() {

        // Get the pending comments
        final List<Comment> comments = commentStore.getPendingComments();

        // Post the comments
        for (int i = 0; i < comments.size(); i++) {
            postComment(comments.get(i));
        }
    }

    /**
     * Sends a DELETE request for each UUID in the message store's pending-delete list. A success
     * or a 404/409 removes that UUID from the list.
     */
    private void syncMessageDetails() {

        // Get the current UUIDs we are going to sync
        final List<String> messageUuids = messageStore.getPendingDeleteUuids();

        for (int i = 0; i < messageUuids.size(); i++) {
            final String uuid = messageUuids.get(i);

            final ApiRequest request = EbApiRequest.create(EbApiEndpoint.psn_message_detail);

            // The UUID to delete is carried as the text body of the request.
            request.withTextBody(uuid);
            request.delete();

            request.withResponseCheck((responseCode) -> onMessageDetailError(uuid, responseCode));
            request.onJsonObject((success, response, result) ->
                onMessageDetailResult(uuid, success, response, result));

            request.schedule();
        }
    }

    private boolean onMessageDetailError(final String uuid, final int responseCode) {

        if (isGoneOrConflict(responseCode)) {
            // Removing the UUID on 404/409 stops later syncs from resending the delete.
            messageStore.removePendingDelete(uuid);
            return true;
        }
        return false;
    }

    private void onMessageDetailResult(final String uuid, final boolean success, final ApiRequest request, final JSONObject response) {

        if (success) {
            messageStore.removePendingDelete(uuid);
        }
    }

    /**
     * Each pending like is a pair of message UUID and liked flag. It goes to "<uuid>/likes/" with
     * the request's default method, unless the flag is false, in which case it is a DELETE.
     */
    private void sendPendingLikes() {

        // Get the pending likes
        final List<Pair<String, Boolean>> likes = SocialLikesStore.getInstance().getPendingLikes();

        // Send the current Likes
        for (int i = 0; i < likes.size(); i++) {
            final Pair<String, Boolean> like = likes.get(i);

            EbApiEndpoint endpoint = EbApiEndpoint.psn_message_like;
            // Example: the pair ("abc", false) sets the postfix "abc/likes/" and, below, turns the
            // request into a DELETE.
            endpoint.setUrlPostfix(like.first + "/" + "likes" + "/");

            final ApiRequest request = EbApiRequest.create(endpoint);

            request.withResponseCheck((responseCode) -> onLikeError(like, responseCode));

            request.onJsonObject((success, response, result) -> {
                // Success and the 404/409 check both remove the pending like by like.first, the
                // message UUID.
                if (success) {
                    // update DB
                    SocialLikesStore.getInstance().removePendingLike(like.first);
                }
            });

            // If this is an unlike call - use the delete method
            if (like.second != null && !like.second) {
                // A null flag is treated like true, so the request keeps its default method.
                request.delete();
            }

            request.schedule();
        }
    }

    private boolean onLikeError(final Pair<String, Boolean> like, final int responseCode) {

        if (isGoneOrConflict(responseCode)) {
            // Remove the like from the pending likes
            SocialLikesStore.getInstance().removePendingLike(like.first);
            return true;
        }
        return false;
    }

    /**
     * A 404 or 409 saves the message exactly as a successful post does in onMessageResult.
     */
    private boolean onMessageError(final SocialMessage message, final int responseCode) {

        if (isGoneOrConflict(responseCode)) {
            messageStore.saveMessage(message, false, true);

            return true;
        }

        return false;
    }

    private void onMessageResult(final SocialMessage message, final boolean success, final ApiRequest request, final JSONObject response) {

        if (success) {
            messageStore.saveMessage(message, false, true);
        } else {
            // On failure the message is not saved here; a toast tells the user.
            AlertUtil.createToast().setMessageResource(R.string.psn_message_post_failed).show();
        }
    }

    private void sendPendingMessages() {

        // While offline nothing is sent, and pending messages wait for the next
        // schedulePendingMessages.
        if (!com.selbero.azimov.util.NetworkUtil.isNetworkAvailable()) {
            return;
        }

        final List<SocialMessage> messages = messageStore.getPendingMessages();

        for (int i = 0; i < messages.size(); i++) {
            // Pending messages go through PSNPostRequestBuilder rather than postMessage, with a
            // fresh builder for each message.
            final PSNPostRequestBuilder builder = new PSNPostRequestBuilder();
            builder.setMessage(messages.get(i));
            builder.post();
        }
    }

    private void requestMessages(final EbApiEndpoint endpoint, final SocialMessageSyncListener listener,
                                 final boolean idsOnly, final boolean updateLastIds, final Map<String, Object> params) {

        final ApiRequest request = EbApiRequest.create(endpoint);

        // Fetches are GET requests. withParams receives null for detail fetches.
        request.get();

        // Include the params if present
        request.withParams(params);

        request.onJsonObject((success, response, result) -> onMessagesFetched(idsOnly, updateLastIds,
            params, listener, success, response, result));

        request.schedule();
    }

    private void onMessagesFetched(final boolean idsOnly, final boolean updateLastIds, final Map<String, Object> params,
                                   final SocialMessageSyncListener listener, final boolean success, final ApiRequest request,
                                   final JSONObject response) {

        final List<SocialMessage> result = new ArrayList<>();

        // With a successful, non-null response, parsing moves to a background thread, and that
        // thread calls the listener. Otherwise the listener is called right here with the empty
        // list.
        boolean isAsync = false;

        if (success && response != null) {
            isAsync = true;

            // The empty result list is handed over and filled by handleMessagesResponse.
            ThreadManager.getBackground().execute(() -> handleMessagesResponse(response, result, idsOnly, updateLastIds, params, listener));
        }

        // Check if this is not asynch
        if (!isAsync && listener != null) {
            listener.onMessagesLoaded(result);
        }
    }

    private void handleMessagesResponse(final JSONObject response, final List<SocialMessage> messages,
                                        final boolean idsOnly, final boolean updateLastIds,
                                        final Map<String, Object> params, final SocialMessageSyncListener listener) {

        // Parse the messages
        final JSONArray messagesArray = response.optJSONArray("messages");

        // A response without a "messages" array skips saving and the since-UUID update, but the
        // listener is still called, with an empty list.
        if (messagesArray != null) {

            Log.verbose(logTag, messagesArray.toString());

            for (int i = 0; i < messagesArray.length(); i++) {
                try {
                    // A malformed entry is logged and skipped, and the rest of the array is still
                    // parsed. parseMessage also returns null for entries it rejects.
                    final JSONObject jsonMessage = messagesArray.getJSONObject(i);
                    final SocialMessage message = parseMessage(jsonMessage);

                    if (message != null) {
                        messages.add(message);
                    }

                } catch (JSONException e) {
                    Log.verbose(logTag, e.getMessage());
                }
            }

            // Save this message list
            messageStore.saveMessages(messages, idsOnly, true);

            // Get the last sent message time
            if (updateLastIds) {

                // The pref key depends on the tag. It is "" when params is null; otherwise it is
                // the "hashtags" value, which is null when no tag was given.
                String hasTag = "";

                if (params == null) {
                    hasTag = "";
                } else {
                    hasTag = (String) params.get("hashtags");
                }

                // Start from the end of the list
                int index = messages.size();

                // The preferred message
                SocialMessage preferredMsg = null;

                // In multi-screen config visibility is ignored, and any synced message qualifies.
                final boolean isMultiScreen = CONFIG.isMultiScreen();

                // Walk the list backwards to get the most recent sync time
                while (index > 0 && preferredMsg == null) {
                    // Example: for [A synced, B synced, C not synced], all visible, the walk
                    // checks C, then B, and stops at B, so B's UUID is stored.
                    index--;

                    SocialMessage msg = messages.get(index);

                    // Include only synced messages for the MAX UUID
                    if (msg.isSynced() && (isMultiScreen || msg.isVisible())) {
                        preferredMsg = msg;
                    }
                }

                // Build the uuid
                final String uuid = preferredMsg != null ? preferredMsg.getUuid() : "";

                // Store the UUID in the prefs
                String prefName = PSNUtil.getSinceUuidPrefKey(hasTag);
                // If no message qualifies, an empty string is written, replacing any earlier
                // since-UUID for this tag.
                Prefs.getDefault().putString2(prefName, uuid);
            }

        }

        // On the success path this runs on the background thread used by onMessagesFetched.
        if (listener != null) {
            listener.onMessagesLoaded(messages);
        }
    }

    /**
     * Shared by comments and messages through PSNMessage. The timestamp is sent as ISO 8601 UTC
     * text.
     */
    private void putMessageJson(final PSNMessage msg, JSONObject msgJson) throws JSONException {
        msgJson.put("uuid", msg.getUuid());
        msgJson.put("message", msg.getMessage());
        msgJson.put("timestamp", DateUtil.formatIso8601Utc(msg.getTimestamp()));
    }

    /**
     * Returns null when the sender is rejected, or when a required field ("timestamp", "uuid",
     * "visible") is missing or malformed. Because sender_id is read with getInt, a failure there
     * leaves attendee null.
     */
    private SocialMessage parseMessage(JSONObject jsonMessage) {

        Attendee attendee = null;
        SocialMessage message = null;

        try {
            final long senderId = jsonMessage.getInt("sender_id");

            attendee = new Attendee(senderId);

        } catch (JSONException e) {
            Log.error(logTag, "Invalid attendee json");
        }

        // && binds before ||. With isPsnShowAnonymousMessages on, a message is built even with a null or
        // invalid attendee.
        if (attendee != null && attendee.isValid() ||
                CONFIG.isPsnShowAnonymousMessages()) {

            try {
                // Build the message
                final Date timestamp = DateUtil.parseIso8601(jsonMessage.getString("timestamp"));
                // When "likes" is an array, optInt falls back to 0 and the count comes from the
                // parsed array below. The same holds for "comments".
                int likeCount = jsonMessage.optInt("likes", 0);
                final String messageText = jsonMessage.optString("message", "");
                final JSONObject pictureJson = jsonMessage.optJSONObject("picture");
                final Picture picture = pictureJson != null ? new Picture(pictureJson) : null;
                final JSONObject pictureBigJson = jsonMessage.optJSONObject("picture_big");
                final Picture pictureBig = pictureBigJson != null ? new Picture(pictureBigJson) : null;
                int commentCount = jsonMessage.optInt("comments", 0);
                final String uuid = jsonMessage.getString("uuid");
                final String parentUuid = jsonMessage.optString("parent_uuid", null);

                final List<SocialMessage.Like> likes = parseLikes(jsonMessage.optJSONArray("likes"));
                // A non-empty parsed list overrides the numeric count, while an empty or absent
                // array keeps it. Example: "likes" holding two objects gives likeCount 2.
                if (likes.size() > 0) {
                    likeCount = likes.size();
                }

                // Only visible, accepted comments are counted, so commentCount can be smaller than
                // the raw array length.
                final List<Comment> comments = parseComments(jsonMessage.optJSONArray("comments"), uuid);
                if (comments.size() > 0) {
                    commentCount = comments.size();
                }

                final boolean anonymous = jsonMessage.optBoolean("anonymous");
                final List<String> hashtags = parseHashtags(jsonMessage.optJSONArray("hashtags"));

                // A "visible" value of 1 becomes the synced flag and any other number gives false.
                // A missing key throws and drops the whole message.
                final boolean isSynced = (jsonMessage.getInt("visible") == 1) ? true : false;

                message = new SocialMessage(uuid, parentUuid, attendee, timestamp, likeCount, commentCount,
                        picture, pictureBig, messageText, likes, comments, anonymous, hashtags, isSynced, null);

            } catch (JSONException e) {
                Log.error(logTag, "Invalid message json");
                Log.verboseWithThrowable(logTag, "JSON Exception", e);
            }
        }

        return message;
    }

    /**
     * Keeps entries with visible == 1 whose attendee is valid, or any such entry when config
     * allows invalid ones. An entry missing any field read here is logged and skipped. Each
     * comment is tagged with the parent message UUID.
     */
    private List<Comment> parseComments(final JSONArray commentsArray, final String parentUuid) {

        final List<Comment> comments = new ArrayList<>();

        // No comments
        if (commentsArray == null) {
            return comments;
        }

        for (int i = 0; i < commentsArray.length(); i++) {
            try {
                final JSONObject json = commentsArray.getJSONObject(i);

                // Only non removed comments
                if (json.getInt("visible") == 1) {
                    final Date timestamp = DateUtil.parseIso8601(json.getString("timestamp"));
                    // Here "anonymous" is an int compared with 1, unlike the optBoolean read in
                    // parseMessage.
                    final boolean anonymous = json.getInt("anonymous") == 1;
                    final long senderId = json.getLong("sender_id");
                    final Attendee attendee = new Attendee(senderId);
                    final String status = json.getString("status");
                    final String uuid = json.getString("uuid");
                    final String comment = json.getString("message");

                    if (attendee.isValid() || CONFIG.isPsnCommentsAllowInvalid()) {
                        comments.add(new Comment(uuid, comment, status, attendee, anonymous, timestamp, true, parentUuid, true));
                    }
                }

            } catch (JSONException e) {
                Log.error(logTag, "Comment json invalid");
            }
        }

        return comments;
    }

    /**
     * A null or missing array gives an empty list, and empty tag strings are dropped.
     */
    private List<String> parseHashtags(final JSONArray hashtagsArray) {

        final List<String> hashtags = new ArrayList<>();

        // No hashtags
        if (hashtagsArray == null) {
            return hashtags;
        }

        for (int i = 0; i < hashtagsArray.length(); i++) {

            try {
                final String tag = hashtagsArray.getString(i);

                if (!TextUtils.isEmpty(tag)) {
                    hashtags.add(tag);
                }

            } catch (JSONException e) {
                Log.error(logTag, "Error getting tag");
                Log.verboseWithThrowable(logTag, "JSON Exception", e);
            }
        }

        return hashtags;
    }


    /**
     * Each like needs both "name" and "attendee_id". An entry missing either is logged and left
     * out, so the result can be shorter than the array.
     */
    private List<SocialMessage.Like> parseLikes(final JSONArray likesArray) {

        final List<SocialMessage.Like> likes = new ArrayList<>();

        // No likes
        if (likesArray == null) {
            return likes;
        }

        for (int i = 0; i < likesArray.length(); i++) {
            try {
                final JSONObject json = likesArray.getJSONObject(i);

                final String name = json.getString("name");
                final long attendeeId = json.getLong("attendee_id");

                // Create a like
                final SocialMessage.Like like = new SocialMessage.Like();
                like.name = name;
                like.attendeeId = attendeeId;

                likes.add(like);

            } catch (JSONException e) {
                Log.error(logTag, "Like comment invalid format");
            }
        }

        return likes;
    }

    /**
     * The Singleton instance
     * @return the current instance
     */
    public static SocialMessageApi getInstance() {

        // The first call creates the instance; later calls return that same object.
        if (instance == null) {
            instance = new SocialMessageApi();
        }

        return instance;
    }
}
