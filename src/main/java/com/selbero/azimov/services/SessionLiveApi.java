/*
 * Exchanges live-session data with the server: message and poll counts, the sessions that have
 * polls, poll answers and stream messages. A lazily created singleton caches the last counts and
 * the serial of the last session asked about. getCount returns those cached counts and calls
 * fetchSessionInfo when the session changes or the refresh interval has passed; the callback then
 * updates the counts and posts RefreshPagerTitles. syncPolls and syncStreamMessages read unsent
 * local rows from a cursor, send them as JSON, save what the server returns, mark the sent rows,
 * and announce the changes on the bus. Every request is scheduled, so results arrive later through
 * callbacks.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.enums.CountFor;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.SessionLivePolls;
import com.selbero.azimov.model.userData.SessionLiveStreamMessages;
import com.selbero.azimov.pojo.otto.RefreshPagerTitles;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SessionLiveUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionLiveApi {

    /**
     * Bus event posted after a poll sync saved polls or server answers for this session, or marked
     * local answers as sent.
     */
    public static class OnPollsUpdated {

        public String sessionId;

        OnPollsUpdated(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    /**
     * Posted after every successful stream sync response, even when reading that response threw
     * partway through.
     */
    public static class OnStreamMessageSynced {

        public String streamId;

        OnStreamMessageSynced(String streamId) {
            this.streamId = streamId;
        }
    }

    /**
     * Posted only when the sync response held at least one server message, and only after all of
     * them were saved.
     */
    public static class OnNewStreamMessageReceived {

        public String streamId;

        OnNewStreamMessageReceived(String streamId) {
            this.streamId = streamId;
        }
    }

    /**
     * Callback for fetchSessionInfo: onInfoLoaded gets the counts from the server, and
     * onInfoFailed runs when the request failed or returned no JSON.
     */
    public interface OnSessionLiveInfoListener {

        void onInfoLoaded(int messageCount, int pollCount);

        void onInfoFailed();
    }

    /**
     * Set by getInstance on first use; the check there is not synchronized.
     */
    protected static SessionLiveApi instance;
    /**
     * Static serial of the session last passed to getCount; -1 before the first call, so that call
     * counts as a session change unless the serial is itself -1.
     */
    private static long lastSessionKey = -1;
    /**
     * Counts from the last session_info response; they are only returned when the serial matches
     * lastSessionKey.
     */
    private int pollCount, messageCount;

    protected SessionLiveApi() {

    }

    /**
     * Maps a CountFor constant to its cached count; any constant other than messages or polls
     * throws.
     */
    private int countFor(CountFor c) {

        int value;
        switch (c) {
            case messages:
                value = messageCount;
                break;
            case polls:
                value = pollCount;
                break;
            default:
                throw new RuntimeException("Should never get here");
        }

        return value;
    }

    /**
     * Inverse of buildSessionKey, so "Name:::42" gives type "Name" with serial 42. A key without
     * ":::" throws ArrayIndexOutOfBoundsException, and a non-numeric serial throws
     * NumberFormatException.
     */
    public static DataObject parseSessionKey(String key) {
        String tokens[] = key.split(":::");
        String name = tokens[0];
        long serial = Long.parseLong(tokens[1]);
        return DataObject.ofType(name, serial);
    }

    public static SessionLiveApi getInstance() {

        if (instance == null) {
            instance = new SessionLiveApi();
        }

        return instance;
    }

    /**
     * Key form is type name, ":::", then serial; fetchSessionInfo sends it as session_id and
     * parseSessionKey reads it back.
     */
    public static String buildSessionKey(DataObject object) {

        return object.getTypeName() + ":::" + object.getSerial();
    }

    /**
     * The answer comes from Restrictions.hasPermission for attendee_stream, which checks the user
     * permissions from Sync.
     */
    public static boolean canStreamMessages(Context context) {

        return Restrictions.getInstance().hasPermission(Restrictions.Permission.attendee_stream);
    }

    /**
     * Time of the last refresh allowed by shouldRefresh; starting at 0 lets the first check pass.
     */
    private long lastRefreshTime = 0;

    /**
     * Returns true and stamps the time once more than the stream update frequency has passed.
     * Example: frequency 30000 ms, last refresh at 100000; at 125000 the gap is 25000, so false,
     * and at 131000 it is true and lastRefreshTime becomes 131000.
     */
    private boolean shouldRefresh() {

        long now = System.currentTimeMillis();

        long diff = now - lastRefreshTime;

        long refreshTime = SessionLiveUtil.getStreamUpdateFrequencyMillis();

        if (diff > refreshTime) {
            lastRefreshTime = now;

            return true;
        }

        return false;
    }

    /**
     * Missing "messages" or "polls" keys count as 0. RefreshPagerTitles is posted only when a
     * count differs from the cache, but the listener hears of every successful load.
     */
    private void handleSessionInfo(OnSessionLiveInfoListener l, boolean success,
            ApiRequest req, JSONObject json) {

        if (success && json != null) {

            int messageCount = json.optInt("messages", 0);
            int pollCount = json.optInt("polls", 0);

            if (messageCount != this.messageCount || pollCount != this.pollCount) {
                this.pollCount = pollCount;
                this.messageCount = messageCount;

                BusProvider.post(new RefreshPagerTitles());
            }

            if (l != null) {
                l.onInfoLoaded(messageCount, pollCount);
            }
        }
        else {
            if (l != null) {
                l.onInfoFailed();
            }
        }
    }

    /**
     * Get a count for the given count type
     *
     * @return the last known count, or 0 if the session changed
     */
    public int getCount(DataObject session, CountFor c) {

        // Sessions are told apart by serial alone, so two objects with the same serial share
        // cached counts.
        long sessionKey = session.getSerial();
        int wasCount = 0;

        // Cached counts belong to the session in lastSessionKey; a different session gets 0 for
        // now.
        if (lastSessionKey == sessionKey) {
            wasCount = countFor(c);
        }

        // The fetch is asynchronous, so this call still returns wasCount. shouldRefresh runs, and
        // stamps the time, only when the session is unchanged, because of the short-circuit.
        if (lastSessionKey != sessionKey || shouldRefresh()) {
            fetchSessionInfo(session, null);
        }

        // Until the new response arrives, a second call for the same session returns the counts
        // still cached from the previous session.
        lastSessionKey = sessionKey;

        return wasCount;
    }

    /**
     * Sends a GET to session_info and passes the reply to handleSessionInfo; l may be null, as
     * getCount passes.
     */
    public void fetchSessionInfo(DataObject session, final OnSessionLiveInfoListener l) {

        Map<String, Object> params = new HashMap<>();
        params.put("session_id", buildSessionKey(session));

        ApiRequest req = EbApiRequest.create(EbApiEndpoint.session_info);
        req.withParams(params);
        req.get();
        req.withPid();

        req.onJsonObject((success, request, json) -> {

            handleSessionInfo(l, success, request, json);

        });

        req.schedule();
    }

    public void fetchSessionsWithPolls(String status,
            final OnFinishResultListener<ArrayList<String>> listener) {

        Map<String, Object> params = new HashMap<>(1);
        params.put("status", status);

        ApiRequest req = EbApiRequest.create(EbApiEndpoint.sessions_with_polls);
        req.get();
        req.withParams(params);
        // Expects an array of objects, each with a "guid". One bad element fails the whole call
        // with FALSE and null. listener is called without a null check.
        req.onJsonArray((success, request, result) ->
        {
            if (success && result != null) {
                try {
                    ArrayList<String> sessions = new ArrayList<>(result.length());
                    for (int i = 0; i < result.length(); i++) {
                        sessions.add(result.getJSONObject(i).getString("guid"));
                    }
                    listener.onFinish(Boolean.TRUE, sessions);
                }
                catch (JSONException e) {
                    listener.onFinish(Boolean.FALSE, null);
                }
            }
            else {
                listener.onFinish(Boolean.FALSE, null);
            }
        });
        req.schedule();
    }

    public void syncPolls(Context context, final String sessionId,
            final OnFinishListener listener) {
        // Column 0 holds the poll id and column 1 the JSON array text of the stored answers.
        Cursor pollAnswers = SessionLivePolls.queryUnsentAnswers(sessionId);

        final List<Integer> pids = new ArrayList<>(pollAnswers.getCount());
        final Map<String, Object> params = new HashMap<>();
        ApiRequest pollSyncRequest = EbApiRequest.create(EbApiEndpoint.poll_sync);
        // build the poll answers
        final JSONArray answers = new JSONArray();
        int nextIndex = 0;

        // With no unsent answers the request becomes a GET; otherwise its method is left as
        // created.
        if (pollAnswers.getCount() > 0) {
            try {
                while (pollAnswers.moveToNext()) {
                    final int pid = pollAnswers.getInt(0);
                    final JSONArray answerValues = new JSONArray(pollAnswers.getString(1));

                    pids.add(pid);

                    // build the answers JOSN
                    final JSONObject aObj = new JSONObject();
                    aObj.put("poll_id", pid);
                    aObj.put("answers", answerValues);

                    // add answer
                    answers.put(nextIndex++, aObj);
                }
            }
            catch (JSONException e) {
                // One malformed stored answer aborts the sync: the cursor is closed, no request is
                // sent, and listener is never called.
                Log.verboseWithThrowable("SessionLiveApi",
                        "Error when building the pollAnswers JSON payload", e);
                pollAnswers.close();
                return;
            }
        }
        else {
            pollSyncRequest.get();
        }

        pollAnswers.close();

        // write the data
        params.put("answers", answers.toString());
        params.put("session_id", sessionId);

        // configure the request
        pollSyncRequest.withVersion("PREF_POLLS_SYNC_VERSION" + sessionId);
        pollSyncRequest.withParams(params);

        pollSyncRequest.onJsonObject((success, request, json) ->
        {
            if (success && json != null) {
                boolean hasChanges = false;

                try {
                    JSONArray polls = json.getJSONArray("polls");

                    if (polls.length() > 0) {
                        for (int i = 0; i < polls.length(); i++) {
                            final JSONObject obj = polls.getJSONObject(i);
                            // A missing id becomes 0, and optional strings become null. Type and
                            // layout are upper-cased with Locale.US, so matching enum names does
                            // not depend on the device locale.
                            final Integer id = obj.optInt("id");
                            final String question = obj.optString("question");
                            final SessionLivePolls.PollType type =
                                    obj.has("type") ? SessionLivePolls.PollType.valueOf(
                                            obj.getString("type").toUpperCase(Locale.US)) : null;
                            final String options = obj.optString("options", null);
                            final String choices = obj.optString("added", null);
                            final String results = obj.optString("results", null);
                            final int participants = obj.optInt("num_users", -1);
                            final String openTimestamp = obj.optString("open", null);
                            final String closeTimestamp = obj.optString("closed", null);
                            // active is true only for the string "1" and null when absent; a JSON
                            // null group becomes null instead of being parsed.
                            final Boolean active =
                                    obj.has("active") ? Boolean.valueOf(
                                            obj.getString("active").equals("1")) : null;
                            final Integer group =
                                    (obj.has("group") && !obj.isNull("group")) ? Integer.valueOf(
                                            Integer.parseInt(obj.getString("group"))) : null;
                            final SessionLivePolls.PollChartType chartType =
                                    obj.has("layout") ? SessionLivePolls.PollChartType.valueOf(
                                            obj.getString("layout").toUpperCase(Locale.US)) : null;

                            final String pvalue = obj.optString("pvalue", null);

                            SessionLivePolls.save(sessionId, id, question, type, options, choices, results,
                                    participants, openTimestamp, closeTimestamp, active, group, chartType, pvalue);
                        }
                        hasChanges = true;
                    }

                    // getJSONArray throws when "polls" or "answers" is missing, which skips
                    // everything after it, including markAnswersSent, so those answers stay unsent
                    // for the next sync.
                    JSONArray serverAnswers = json.getJSONArray("answers");

                    if (serverAnswers.length() > 0) {
                        for (int i = 0; i < serverAnswers.length(); i++) {
                            final JSONObject response = serverAnswers.getJSONObject(i);
                            SessionLivePolls.updateAnswers(sessionId, response.getInt("poll_id"),
                                    response.getJSONArray("answers"), true);
                        }
                        hasChanges = true;
                    }

                    // Local answers are marked sent only after a successful response has been read
                    // this far.
                    if (!pids.isEmpty()) {
                        SessionLivePolls.markAnswersSent(pids);
                        hasChanges = true;
                    }

                    if (hasChanges) {
                        BusProvider.post(new OnPollsUpdated(sessionId));
                    }

                }
                catch (JSONException e) {
                    Log.verboseWithThrowable("SessionLiveApi",
                            "Error when reading the polls sync response", e);
                }
            }
            // listener gets the request's success flag, even when reading the response failed.
            if (listener != null) {
                listener.onFinish(success);
            }
        });

        pollSyncRequest.schedule();
    }

    public void syncStreamMessages(Context context, final String streamId) {
        // By position the columns are id, uuid, sender (sent as stream_type), text and timestamp;
        // orig_uuid and anonymous are looked up by name.
        Cursor streamMessages = SessionLiveStreamMessages.queryUnsynced(streamId);

        final List<Integer> messageIds = new ArrayList<>(streamMessages.getCount());
        final Map<String, Object> params = new HashMap<>();
        final ApiRequest streamSyncRequest = EbApiRequest.create(EbApiEndpoint.stream_sync);
        // build the stream messages
        final JSONArray messages = new JSONArray();
        int nextIndex = 0;

        if (streamMessages.getCount() > 0) {
            try {
                while (streamMessages.moveToNext()) {

                    final int id = streamMessages.getInt(0);
                    final String uuid = streamMessages.getString(1);
                    final String senderId = streamMessages.getString(2);
                    final String text = streamMessages.getString(3/*TEXT*/);
                    final String timestamp = streamMessages.getString(4/*TIMESTAMP*/);
                    String parentUuid = "";
                    boolean anonymous;
                    // If either named column is missing, anonymous falls back to false and
                    // parentUuid keeps "" or the value already read.
                    try {
                        parentUuid = streamMessages.getString(
                                streamMessages.getColumnIndexOrThrow("orig_uuid"));
                        anonymous = streamMessages.getInt(streamMessages.getColumnIndexOrThrow(
                                "anonymous")) == 1;
                    }
                    catch (Exception e) {
                        Log.verbose("SessionLiveApi", "Error in syncStreamMessages");
                        anonymous = false;
                    }

                    messageIds.add(id);

                    // build the answers JOSN
                    final JSONObject messageJson = new JSONObject();
                    messageJson.put("uuid", uuid);
                    messageJson.put("stream_type", senderId);
                    messageJson.put("message", text);
                    // The stored UTC timestamp is parsed and written out again as ISO 8601 UTC.
                    messageJson.put("timestamp", DateUtil.formatIso8601Utc(DateUtil.parseUtcDateTime(timestamp)));
                    messageJson.put("parent_uuid", parentUuid);
                    messageJson.put("anonymous", anonymous ? 1 : 0);
                    // add answer
                    messages.put(nextIndex++, messageJson);
                }
            }
            catch (JSONException e) {
                // A JSON error while building messages aborts the sync with no request sent.
                Log.verboseWithThrowable("SessionLiveApi",
                        "Error when building the stream messages JSON payload", e);
                return;
            }
        }
        else {
            // As in syncPolls, a GET is used when there is nothing unsynced to send.
            streamSyncRequest.get();
        }

        streamMessages.close();

        // write the data
        params.put("messages", messages.toString());
        params.put("stream_id", streamId);

        // configure the request
        streamSyncRequest.withVersion("PREF_STREAM_MESSAGES_SYNC_VERSION" + streamId);
        streamSyncRequest.withParams(params);

        streamSyncRequest.onJsonObject((success, request, json) ->
        {

            // There is no listener here, so the outcome is seen only through bus events, and none
            // is posted when the request fails.
            if (success && json != null) {
                try {
                    JSONArray serverMessages = json.getJSONArray("messages");

                    if (serverMessages.length() > 0) {
                        for (int i = 0; i < serverMessages.length(); i++) {
                            final JSONObject obj = serverMessages.getJSONObject(i);
                            final String uuid = obj.getString("uuid");
                            final int senderId = obj.getInt("sender_id");
                            SessionLiveStreamMessages.StreamType type =
                                    SessionLiveStreamMessages.StreamType.fromShortName(
                                            obj.getString("stream_type"));
                            final String text = obj.getString("message");
                            final String timestamp = obj.getString("timestamp");
                            final String parentUuid = obj.optString("parent_uuid", null);
                            final SessionLiveStreamMessages.StreamStatus status =
                                    SessionLiveStreamMessages.StreamStatus.valueOf(
                                            obj.getString("status").toUpperCase(Locale.US));
                            final int visible = obj.getInt("visible");
                            final int anonymous = obj.optInt("anonymous", 0);

                            SessionLiveStreamMessages.saveSyncedMessage(uuid, senderId, streamId,
                                    text, type, timestamp, status, visible, parentUuid, anonymous == 1);
                        }
                        BusProvider.post(new OnNewStreamMessageReceived(streamId));
                    }

                    // Rows are marked synced only when the "messages" array was read without
                    // error; otherwise they are sent again next time.
                    if (!messageIds.isEmpty()) {
                        SessionLiveStreamMessages.markSynced(messageIds);
                    }

                }
                catch (JSONException e) {
                    Log.verboseWithThrowable("SessionLiveApi",
                            "Error when reading the stream messages sync response", e);
                }
                // Posted after any successful response, even when reading it threw.
                BusProvider.post(new OnStreamMessageSynced(streamId));
            }
        });

        streamSyncRequest.schedule();
    }
}
