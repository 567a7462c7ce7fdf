package com.selbero.azimov.services;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.DirectMessages;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API to handle all attendee messaging functions.
 *
 */
public class AttendeeMessagingApi {

    /**
     * The log tag
     */
    private static final String TAG = "AttendeeMessagingApi";

    /**
     * The singleton instance
     */
    protected static AttendeeMessagingApi instance;

    /**
     * Constructor is protected so that subclasses may inherit
     */
    protected AttendeeMessagingApi() {
    }

    /**
     * Return the instance to use
     *
     * @return The {@link AttendeeMessagingApi} singleton
     */
    public static AttendeeMessagingApi getInstance() {
        if (instance == null) {
            instance = new AttendeeMessagingApi();
        }
        return instance;
    }

    /**
     * Return whether instant messages are allowed for an attendee
     *
     * @param attendee The {@link Attendee} to check
     * @return whether allowed or not
     */
    public static boolean isInstantAllowed(final Attendee attendee) {
        if (attendee == null) {
            return false;
        }
        final String allowInstant = attendee.getDataExtension("allow_instant");

        return !TextUtils.isEmpty(allowInstant) && allowInstant.equals("1");
    }

    /**
     * Return whether emails are allowed for an attendee
     *
     * @param ctx The {@link android.content.Context} to use
     * @param attendee The {@link Attendee} to check
     * @return whether allowed or not
     */
    public static boolean isEmailAllowed(final Context ctx, final Attendee attendee) {
        if (attendee == null) {
            return false;
        }
        final String allowEmail = attendee.getDataExtension("allow_email");

        return !TextUtils.isEmpty(allowEmail) && allowEmail.equals("1");
    }

    /**
     * Return whether the attendee has an email address
     *
     * @param ctx      The {@link android.content.Context} to use
     * @param attendee The {@link Attendee} to check
     * @return whether allowed or not
     */
    public static boolean hasEmail(final Context ctx, final Attendee attendee) {
        if (attendee == null) {
            return false;
        }
        final String hasEmail = attendee.getDataExtension("has_email");

        return !TextUtils.isEmpty(hasEmail) && hasEmail.equals("1");
    }

    /**
     * Return whether instant messages are allowed for the currently logged in
     * user
     *
     * @return whether allowed or not
     */
    public static boolean isInstantAllowedForUser() {

        Boolean instantAllowed = null;

        if (!Prefs.getDefault().getBoolean2("pref_read_profile_from_db", false)) {
            // check sync user data
            final String allowInstant = Sync.getUserData("allow_instant");

            if (!TextUtils.isEmpty(allowInstant)) {
                instantAllowed = allowInstant.equals("1");
            }
        }

        if (instantAllowed == null) {
            instantAllowed = isInstantAllowed(AttendeeApi.getInstance()
                    .getAttendee());
        }

        return instantAllowed;
    }

    /**
     * Return whether emails are allowed for the currently logged in user
     *
     * @param context The {@link Context} to use
     * @return whether allowed or not
     */
    public static boolean isEmailAllowedForUser(Context context) {
        return isEmailAllowed(context, AttendeeApi.getInstance().getAttendee());
    }

    /**
     * Return whether instant messages can be sent
     *
     * @param context The {@link Context} to use
     * @return whether allowed or not
     */
    public static boolean canSendInstant(Context context) {

        final Restrictions instance = Restrictions.getInstance();

        return instance.hasPermission(Restrictions.Permission.attendee_messaging_instant);
    }

    /**
     * Return whether emails can be sent
     *
     * @param context The {@link Context} to use
     * @return whether allowed or not
     */
    public static boolean canSendEmail(Context context) {

        final Restrictions instance = Restrictions.getInstance();

        return instance.hasPermission(Restrictions.Permission.attendee_messaging_email);
    }

    /**
     * Return whether the currently logged in user has an email address
     *
     * @param context The {@link Context} to use
     * @return whether the user has an email address or not
     */
    public boolean hasEmailForUser(Context context) {

        return hasEmail(context, AttendeeApi.getInstance().getAttendee());
    }

    /**
     * Update whether instant messages are sent
     *
     * @param allowInstant The new value
     */
    public void setInstantAllowed(boolean allowInstant,
                                  OnFinishListener finishListener) {

        saveAllowSetting(allowInstant, finishListener, "allow_instant");
    }

    /**
     * Update whether emails are sent
     *
     * @param allowEmail The new value
     */
    public void setEmailAllowed(boolean allowEmail,
                                OnFinishListener finishListener) {

        saveAllowSetting(allowEmail, finishListener, "allow_email");
    }

    /**
     * Save an 'allow' setting
     *
     * @param allowEmail     The allow value
     * @param finishListener The {@link OnFinishListener}
     * @param key            The allow key
     */
    private void saveAllowSetting(final boolean allowEmail,
                                  final OnFinishListener finishListener, final String key) {

        final Map<String, String> params = new HashMap<String, String>(3);
        final String value = allowEmail ? "1" : "0";
        params.put(key, value);

        AttendeeApi.getInstance().updateProfile(params, null,
                success -> {

                    if (success != null && success) {
                        Sync.setUserDataField(key, value);
                    }

                    if (finishListener != null) {
                        finishListener.onFinish(success);
                    }
                });
    }

    /**
     * An event that signals that the conversation with a specific attendee has been read
     */
    public static class OnDirectMessageConversationRead {
        public OnDirectMessageConversationRead(int attendeeId) {
        }
    }

    /**
     * An event that signals that there are new direct messages synced
     */
    public static class OnNewDirectMessagesSynced {
        /**
         * Indicates if any of the new direct message was an incoming one
         */
        public boolean hasIncoming;

        /**
         * Stores the ids of the attendees whose conversations got new messages
         */
        public List<Integer> messageIds;

        public OnNewDirectMessagesSynced(final boolean hasIncoming,
                                         final List<Integer> messageIds) {

            this.hasIncoming = hasIncoming;
            this.messageIds = messageIds;
        }
    }

    /**
     * An event that signals that unpublished direct messages were published
     */
    public static class OnPendingDirectMessageSent {

    }

    /**
     * Mark a message as read
     *
     * @param context     The {@link Context} to use
     * @param attendeeId  The remote attendee id
     */
    public void markConversationRead(Context context, int attendeeId) {

        DirectMessages.markRead(attendeeId);

        // notify the UI directly
        BusProvider.post(new OnDirectMessageConversationRead(attendeeId));
    }

    /**
     * Send the specified email to the specified attendee
     *
     * @param recipientId    The recipient attendee id
     * @param subject        The email subject
     * @param body           The email body
     * @param finishListener The listener to notify on completion
     */
    public void sendEmail(final long recipientId, final String subject,
                          final String body, final OnFinishListener finishListener) {

        final HashMap<String, Object> params = new HashMap<String, Object>(3);
        params.put("recipient_id", Long.toString(recipientId));
        params.put("subject", subject);
        params.put("message", body);

        final ApiRequest request = EbApiRequest
                .create(EbApiEndpoint.message_email);
        request.withParams(params);
        request.onJsonObject(new ApiRequest.JsonObjectRequestListener() {

            @Override
            public void onResult(boolean success, ApiRequest request, JSONObject response) {

                finishListener.onFinish(success);
            }
        });

        request.schedule();
    }

    /**
     * Sync attendee-to-attendee direct messages
     * <p/>
     * The way the syncing is done is as follow:
     * <ul>
     * <li>Send all unsynced messages to the server</li>
     * <li>Send a request for all available messages</li>
     * <li>Read the response and insert the returned messages locally</li>
     * </ul>
     */
    public void syncDirectMessages(Context context) {

        // don't allow syncing direct messages if we don't have permission.
        if (!canSendInstant(context) || !AttendeeApi
                .getInstance().hasDatabaseAttendee()) {
            return;
        }

        final long meAttendeeId = AttendeeApi
                .getInstance().getAttendeeId();

        // retrieve all unsynced messages
        final Cursor unsyncedMessagesCursor = DirectMessages
                .getUnsynchronisedMessages();
        final List<Integer> unsynchronizedMessagesIds = new ArrayList<Integer>(
                unsyncedMessagesCursor.getCount());

        ApiRequest request = EbApiRequest
                .create(EbApiEndpoint.message_sync);

        // build the hash map
        final HashMap<String, Object> params = new HashMap<String, Object>();

        // build the JSON object
        final JSONArray sendMessageArray = new JSONArray();

        // build the messages object
        if (unsyncedMessagesCursor.getCount() > 0) {
            try {
                int i = 0;

                while (unsyncedMessagesCursor.moveToNext()) {
                    // retrieve the data for all unsynchronized messages
                    int room = unsyncedMessagesCursor.getInt(0);
                    int attendeeId = unsyncedMessagesCursor.getInt(1);
                    String message = unsyncedMessagesCursor.getString(3);
                    String date = unsyncedMessagesCursor.getString(4);
                    String uuid = unsyncedMessagesCursor.getString(5);

                    // build the synced messages list
                    unsynchronizedMessagesIds.add(room);

                    // append the message to the JSON object
                    JSONObject messageObject = new JSONObject();
                    messageObject.put("sender_id", meAttendeeId);
                    messageObject.put("recipient_id", attendeeId);
                    messageObject.put(
                            "message",
                            message
                    );
                    messageObject.put(
                            "timestamp",
                            DateUtil.formatIso8601Utc(DateUtil.parseUtcDateTime(date))
                    );
                    messageObject.put("uuid", uuid);

                    sendMessageArray.put(i++, messageObject);
                }
            } catch (JSONException e) {
                Log.verbose(TAG,
                        "Error when building the direct messages JSON payload");
                return; // failed to build the request
            }
        } else { // if there is no message to sync, send the user's identifier as a GET parameter
            params.put("user_id", AttendeeApi.getInstance()
                    .getAttendeeId());
            request.get();
        }
        unsyncedMessagesCursor.close();

        params.put("messages", sendMessageArray.toString());

        request.withParams(params);

        request.withVersion("PREF_DIRECT_MESSAGES_SYNC_VERSION");

        request.onJsonObject(new ApiRequest.JsonObjectRequestListener() {

            @Override
            public void onResult(boolean success, ApiRequest request,
                                 JSONObject response) {
                if (success) {
                    try {
                        // get the returned messages
                        final JSONArray responseArray = response
                                .getJSONArray("messages");

                        if (responseArray.length() > 0) {
                            JSONObject obj;
                            int messageAttendeeId;

                            List<Integer> senderIds = new ArrayList<Integer>(
                                    responseArray.length());

                            boolean newMessage = false;
                            boolean newIncomingMessage = false;

                            // process them only if the array in not empty
                            for (int i = 0; i < responseArray.length(); ++i) {
                                obj = responseArray.getJSONObject(i);
                                int senderId = obj.getInt("sender_id");
                                int recipientId = obj.getInt("recipient_id");

                                // sender and recipient are inverted depending on
                                // who receives the message
                                boolean isOutgoing = false;
                                if (senderId == meAttendeeId) {
                                    isOutgoing = true;
                                    messageAttendeeId = recipientId;
                                } else {
                                    messageAttendeeId = senderId;
                                }

                                // insert the message
                                final boolean messageInserted = DirectMessages
                                        .insertMessage(messageAttendeeId,
                                                isOutgoing,
                                                obj.getString("message"),
                                                obj.getString("timestamp"),
                                                obj.getString("uuid"));

                                // keep track of the messages
                                if (messageInserted) {
                                    senderIds.add(messageAttendeeId);
                                    newMessage = true;

                                    if (!isOutgoing) {
                                        newIncomingMessage = true;
                                    }
                                }
                            }

                            // notify the UI
                            if (newMessage) {
                                BusProvider.post(new OnNewDirectMessagesSynced(
                                        newIncomingMessage, senderIds));
                            }
                        }

                        if (!unsynchronizedMessagesIds.isEmpty()) {
                            DirectMessages
                                    .markSynchronised(unsynchronizedMessagesIds);

                            // notify the UI to update the conversation
                            // bubbles/timestamps, etc
                            BusProvider.post(new OnPendingDirectMessageSent());
                        }
                    } catch (JSONException e) {
                        Log.verbose(TAG,
                                "Error when reading the direct messages sync response");
                    }

                }
            }
        });
        request.schedule();
    }
}
