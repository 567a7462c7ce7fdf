/*
 * Two-way synchronisation of user notes with the note_sync endpoint. performSync reads the
 * unsynchronised notes into a JSON payload grouped by list name and sends it; a successful
 * response goes to saveNotes on the sync executor, which stores the server's notes, marks the sent
 * rows synchronised and posts a change event on the main thread. requestSync and onSyncResponse
 * share two atomic flags under the object's monitor, so only one sync runs at a time and requests
 * made in the meantime collapse into a single follow-up sync.
 */
package com.selbero.azimov.services;

import android.database.Cursor;

import com.pritelor.core.AppComponent;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteSyncApi implements AppComponent {
    /**
     * Set while a request is in flight; requestSync sets it and onSyncResponse clears it.
     */
    private final AtomicBoolean syncInProgress = new AtomicBoolean();
    /**
     * Records that requestSync was called during a sync; several such calls still cause only one
     * extra sync.
     */
    private final AtomicBoolean syncPending = new AtomicBoolean();

    /**
     * Map NoteFavorites type to UserData style list mapping
     */
    private String mapNoteTypeToList(String type) {
        // Returns null for any type other than the four listed; the mapping is the reverse of the
        // key switch in saveNotes.
        switch (type) {
            case "event_type":
                return "index_list";
            case "event":
                return "schedule_list";
            case "venue":
                return "venue_list";
            case "attendee":
                return "attendee_list";
        }

        return null;
    }

    /**
     * Process a Json response.
     */
    private void onNotesResponse(List<Integer> ids, boolean success, ApiRequest request, JSONObject object) {
        // On failure or an empty body nothing is stored or marked, so the same notes stay
        // unsynchronised and are sent again on the next sync.
        if (!success || object == null) {
            return;
        }

        // Database work moves off the response thread onto the sync executor.
        ThreadManager.getSyncExecutor().execute(new Runnable() {
            @Override
            public void run() {
                applyNotes(object, ids);
            }
        });
    }

    private void onSyncResponse(final ApiRequest.JsonObjectRequestListener responseListener, boolean success, ApiRequest request, JSONObject object) {
        // The result is handed on before the flags are cleared, while storage itself runs later on
        // the sync executor.
        responseListener.onResult(success, request, object);

        // Uses the same monitor as requestSync, so clearing the in-progress flag and reading the
        // pending flag cannot interleave with a new request.
        synchronized (this) {
            if (syncInProgress.getAndSet(false)) {
                // There were attempts to sync again
                if (syncPending.getAndSet(false)) {
                    // Starts the follow-up sync; the in-progress flag is now false, so it runs
                    // instead of being marked pending again.
                    requestSync();
                }
            }
        }
    }

    /**
     * Process a valid response and extract notes to store in the database.
     */
    private void applyNotes(JSONObject object, List<Integer> ids) {
        saveNotes(object, ids);
    }

    private void performSync() {

        // createNotesPayload fills this with the row ids it sends, and the response listener
        // captures it so that exactly those rows are marked synchronised later.
        List<Integer> unsynchronised = new ArrayList();
        JSONObject noteData = createNotesPayload(unsynchronised);

        // An empty payload still produces a request, so server notes are fetched even when nothing
        // changed locally.
        ApiRequest request = createSyncRequest(noteData);
        ApiRequest.JsonObjectRequestListener responseListener = createResponseListener(unsynchronised);

        // Track and send the request
        request.withVersion("PREF_NOTES_SYNC_VERSION");

        request.onJsonObject(new ApiRequest.JsonObjectRequestListener() {
            @Override
            public void onResult(boolean success, ApiRequest request, JSONObject object) {
                onSyncResponse(responseListener, success, request, object);
            }
        });
        request.schedule();

    }

    /**
     * Create the JsonPayload for the Notes Api using Cursor
     */
    protected JSONObject createNotesPayload(List<Integer> unsynchronised) {
        JSONObject root = new JSONObject();

        // Cursor columns are read by position: id, type, target id, note text, UTC timestamp and
        // active flag.
        Cursor cursor = NoteFavorites.getUnsynchronisedNotesCursor();
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String type = cursor.getString(1);       // 'event', 'event_type', 'venue' or 'attendee'
                int targetId = cursor.getInt(2);
                String note = cursor.getString(3);
                String timestamp = cursor.getString(4);  // datetime in UTC
                int active = cursor.getInt(5);

                // Collect the ids to mark as synchronised once the response is stored
                unsynchronised.add(id);

                String list = mapNoteTypeToList(type);

                // Each list array is created on first use, so one payload can hold, e.g., a
                // "schedule_list" with two event notes and a "venue_list" with one venue note.
                if (!root.has(list)) {
                    root.put(list, new JSONArray());
                }

                JSONArray jsonArray = root.getJSONArray(list);

                JSONObject obj = new JSONObject();
                obj.put("object_id", targetId);
                obj.put("note", note);

                // The stored UTC datetime is parsed and rewritten in ISO 8601 UTC form.
                obj.put("timestamp", DateUtil.formatIso8601Utc(DateUtil.parseUtcDateTime(timestamp)));

                obj.put("active", active);

                jsonArray.put(obj);
            }
        } catch (JSONException ex) {
            // A JSON error ends the loop; notes read so far stay in the payload and in the id
            // list.
            Log.verbose("NoteSyncApi", "createJsonPayload: " + ex.getMessage());
        } finally {
            // The cursor is closed on every path.
            DatabaseUtil.closeQuietly(cursor);
        }

        return root;
    }

    /**
     * Note sync must be enabled by endpoint configuration.
     */
    public boolean isNoteSyncEnabled() {
        return EbApiEndpoint.note_sync.isEnabled();
    }

    /**
     * Parse the JSON response, and store the notes in the database.
     */
    protected void saveNotes(JSONObject response, List<Integer> synchronizedIds) {
        boolean valueUpdated = false;

        // The response groups notes under "notes", keyed by list name, with an array of note
        // objects for each list.
        JSONObject notes = response.optJSONObject("notes");
        if (notes != null) {
            Iterator<String> iterator = notes.keys();

            SQLiteDatabase db = UserDataBase.getUserDatabase();

            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray values = notes.optJSONArray(key);

                // Missing or empty lists are skipped without opening a transaction.
                if (values == null || values.length() == 0) {
                    continue;
                }

                // One transaction per list; entries that fail to parse are logged and skipped, and
                // the rest of the list is still committed.
                db.beginTransaction();
                try {
                    for (int i = 0; i < values.length(); i++) {
                        try {
                            JSONObject value = values.getJSONObject(i);

                            int objectId = value.getInt("object_id");
                            String text = value.getString("note");
                            String timestamp = value.getString("timestamp");
                            int active = value.getInt("active");

                            String type = null;
                            switch (key) {
                                case "attendee_list":
                                    type = "attendee";
                                    break;
                                case "venue_list":
                                    type = "venue";
                                    break;
                                case "index_list":
                                    type = "event_type";
                                    break;
                                case "schedule_list":
                                    type = "event";
                                    break;
                            }

                            // Unknown list names leave type null, so their entries are read but
                            // not saved.
                            if (type != null) {
                                NoteFavorites.saveNoteWithTimestamp(type, objectId, text, active, timestamp);
                                valueUpdated = true;
                            }
                        } catch (JSONException ex) {
                            Log.verbose("NoteSyncApi", "Error when reading the notes sync response: " + ex.getMessage());
                        }
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }

        // The sent ids are marked synchronised once the response is processed, even when it
        // carried no notes.
        if (!synchronizedIds.isEmpty()) {
            // Mark synchronized after data has been stored
            NoteFavorites.markNotesSynchronised(synchronizedIds);
        }

        // If at least one result has extracted, call a refresh
        if (valueUpdated) {
            // The change event is posted on the main thread, and only when at least one note was
            // saved.
            Util.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    BusProvider.post(new NoteFavorites.OnNoteChanged());
                }
            });
        }
    }

    /**
     * Issue a note sync request if note sync is enabled.
     * Ensures that in-progress syncs are not restarted.
     */
    public synchronized void requestSync() {
        // Does nothing when the endpoint is disabled, and in that case the pending flag is not set
        // either.
        if (!isNoteSyncEnabled()) {
            return;
        }
        // getAndSet lets the first caller start the sync; later callers only set the pending flag
        // until onSyncResponse clears the in-progress flag.
        if (!syncInProgress.getAndSet(true)) {
            ThreadManager.getSyncExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    performSync();
                }
            });
        } else {
            syncPending.set(true);
        }
    }

    /**
     * A response listener to handle sync operations.
     */
    protected ApiRequest.JsonObjectRequestListener createResponseListener(final List<Integer> unsynchronised) {
        // Binds the sent ids to the response so that saveNotes marks exactly those rows.
        return new ApiRequest.JsonObjectRequestListener() {
            @Override
            public void onResult(boolean success, ApiRequest request, JSONObject object) {
                onNotesResponse(unsynchronised, success, request, object);
            }
        };
    }

    /**
     * Create a request to handle the sync requests.
     */
    protected ApiRequest createSyncRequest(JSONObject data) {
        ApiRequest request = EbApiRequest.create(EbApiEndpoint.note_sync);

        // With no local notes the request becomes a GET with an empty notes parameter; otherwise
        // the grouped notes are sent as a JSON body under "notes".
        if (data.length() == 0) {
            Map<String, Object> values = new HashMap();
            values.put("notes", new JSONObject());

            request.withParams(values);
            request.get();
        } else {
            JSONObject payload = new JSONObject();
            try {
                payload.put("notes", data);
            } catch (JSONException ex) {
                Log.verbose("NoteSyncApi", "createApiRequest: " + ex.getMessage());
            }
            request.withJson(payload);
        }

        return request;
    }
}
