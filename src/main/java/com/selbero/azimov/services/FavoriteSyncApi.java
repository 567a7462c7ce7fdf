/*
 * Synchronises the user's favorites with the server. sync() checks that the endpoint is enabled,
 * that the user is logged in and that the database is not fresh or updating, then runs one request
 * at a time on the sync executor; callers who arrive while a request is in flight are queued.
 * sendSyncRequest asks a strategy to build a payload from unsynchronised rows, recording which row
 * ids were sent, and schedules the request. On success the strategy saves the returned favorites,
 * posts the changes and marks the sent rows synchronised. notifyFinished then clears the running
 * flag and starts one follow-up sync for the queued callers.
 */
package com.selbero.azimov.services;

import android.database.Cursor;

import com.pritelor.config.CONFIG;
import com.pritelor.core.favorite.FavoriteManager;
import com.pritelor.core.model.Product;
import com.pritelor.database.DatabaseComponent;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.model.userData.SyncFavorite;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.voting.VotingConfiguration;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface to the favorite sync API
 */
public class FavoriteSyncApi {

    /**
     * The singleton reference
     */
    protected static FavoriteSyncApi instance;

    public boolean active;
    /**
     * The sync list names
     */
    private final String[] syncListNames = new String[]{
            "schedule_list",
            "index_list",
            "venue_list",
            "attendee_list"
    };

    /**
     * Handle of the delayed retry scheduled by sync(); each sync call disposes it first, so a
     * direct call replaces a pending retry.
     */
    private Disposable pendingTask = null;

    /**
     * True while a request is in flight. It is set with getAndSet under the pendingListeners lock,
     * so only one caller starts a request. It is cleared by notifyFinished, or by the early exit
     * when the database is fresh or updating.
     */
    private final AtomicBoolean running = new AtomicBoolean();

    /**
     * Callbacks from callers that arrived while a request was running; notifyFinished drains them
     * and answers them all with one follow-up sync.
     */
    private final Queue<OnFinishListener> pendingListeners = new ConcurrentLinkedQueue<>();

    /**
     * The favorite manager
     */
    public final FavoriteManager favoriteManager;

    /**
     * Reset the singleton reference, if applicable
     */
    public static void reset() {
        // The next getInstance call builds a new object; the old one keeps its own running flag
        // and queue.
        instance = null;
    }

    /**
     * Gets an instance of the API
     */
    public static FavoriteSyncApi getInstance() {
        // The product factory chooses the concrete object, so protected hooks such as
        // createSyncStrategy may be overridden.
        if (instance == null) {
            instance = Product.getInstance().createFavoriteSyncApi();
        }

        return instance;
    }

    /**
     * This manager saves schedule-list favorites taken from server responses.
     */
    public FavoriteSyncApi() {
        favoriteManager = new FavoriteManager();
    }

    /**
     * Completion wrapper for the request that sync() started: the starting caller is told first,
     * then the queue is drained. Example: A starts a sync and B and C call sync while it runs, so
     * both are queued; when A's request ends, A gets its result and one more sync runs, whose
     * result goes to both B and C.
     */
    private void notifyFinished(OnFinishListener onFinish, Boolean success) {
        if (onFinish != null) {
            onFinish.onFinish(success);
        }

        List<OnFinishListener> listeners;

        // Copying, clearing and resetting running inside the same lock means a caller arriving
        // after the drain sees running as false and starts its own sync instead of joining a queue
        // no one will read.
        synchronized (pendingListeners) {
            listeners = new LinkedList<>(pendingListeners);
            pendingListeners.clear();

            running.set(false);
        }

        // The follow-up passes a non-null listener, so on a fresh or updating database it reports
        // false to the queued callers instead of scheduling a retry.
        if (listeners.size() > 0) {
            sync(s -> {
                for (OnFinishListener listener : listeners) {
                    listener.onFinish(s);
                }
            });
        }
    }

    /**
     * Retry target for the five-second delay; its null listener lets the retry reschedule itself
     * while an update keeps running.
     */
    private void scheduleSync() {
        sync(null);
    }

    private void runSyncRequest(OnFinishListener onFinish) {
        sendSyncRequest(onFinish);
    }

    /**
     * Adds the favorites of the given cursor to the provided JSON payload
     *
     * @param list The name of list to add to the array
     * @param json The JSON object in which to add the list
     * @param c    The database cursor
     */
    protected void addFavoritesToPayload(String list, JSONObject json, Cursor c, Map<String, List<Integer>> favoritesSent, FavoriteFilter filter) {
        // Reads each cursor row by column position: row id, object designator, stored timestamp
        // string, then value. Only rows accepted by the filter are sent. Example: row id 7 with
        // designator 1234 and value 1 in "index_list" adds 7 to favoritesSent["index_list"] and
        // adds {"object_id":1234,"timestamp":…,"value":1} to the array. If a non-empty cursor has
        // no matching rows, an empty array is still put under the list name.
        try {

            // If the cursor is valid
            if (c != null && c.getCount() > 0) {
                final JSONBuilder jsonBuilder = new JSONBuilder();

                final String id_field = jsonBuilder.getFieldName(FavoriteSyncField.object_id);
                final String time_field = jsonBuilder.getFieldName(FavoriteSyncField.timestamp);
                final String value_field = jsonBuilder.getFieldName(FavoriteSyncField.value);

                final JSONArray array = new JSONArray();

                while (c.moveToNext()) {
                    // position increments after each read, so the four reads take columns 0 to 3
                    // in order.
                    int position = 0;
                    int id = c.getInt(position++);
                    long designator = c.getLong(position++);
                    String timestamp = c.getString(position++);
                    int value = c.getInt(position++);

                    if (filter.matches(designator)) {
                        // The per-list id list is created on the first matching row, sized to the
                        // cursor's row count.
                        if (favoritesSent.get(list) == null) {
                            favoritesSent.put(list, new ArrayList<Integer>(c.getCount()));
                        }
                        favoritesSent.get(list).add(id);
                        final JSONObject obj = new JSONObject();
                        obj.put(id_field, designator);
                        // Converts the stored UTC timestamp into ISO 8601 UTC for the payload.
                        obj.put(time_field, DateUtil.formatIso8601Utc(DateUtil.parseUtcDateTime(timestamp)));
                        obj.put(value_field, value);
                        array.put(obj);
                    }
                }
                // Put the array into the payload
                json.put(list, array);
            }

        } catch (JSONException e) {
            Log.verbose("FavoriteSyncApi", "Error when building the favorites JSON payload: " + e.getMessage());
        } finally {
            // The cursor is closed here on every path, including after a JSONException.
            DatabaseUtil.closeQuietly(c);
        }
    }

    /**
     * Returns the names of the lists that are synchronised with favorite sync.
     */
    public String[] getSyncListNames() {
        // Returns the field's own array; DefaultSyncStrategy reads it when the strategy is
        // constructed.
        return syncListNames;
    }

    /**
     * Get the last sync timestamp for favorites.
     */
    public Date getLastSyncTimestamp(String listName) {
        // The same preference key is read whatever listName is; it is the key given to withDateKey
        // in sendSyncRequest. Returns null until a value is stored.
        String dateString = Prefs.getDefault().getString2("PREF_FAVORITES_SYNC_LAST_TIMESTAMP", null);
        return dateString != null ? DateUtil.DateBuilder.fromUtc(dateString).getDate() : null;
    }


    /**
     * A new strategy is created for each request, so a change to the voting configuration applies
     * from the next sync.
     */
    protected SyncStrategy createSyncStrategy() {
        VotingConfiguration config = new VotingConfiguration();

        if (config.isEnabled()) {
            return new VoteSyncStrategy(config.getDisplayType());

        } else {
            return new DefaultSyncStrategy();
        }
    }

    /**
     * @return true if favorite sync is enabled in the CONFIG
     */
    public boolean isConfigEnabled() {
        // sync() checks isEndpointEnabled, not this flag.
        return CONFIG.isFavoriteSyncOnClick();
    }

    /**
     * @return true if the favorite sync endpoint is enabled
     */
    public boolean isEndpointEnabled() {
        return EbApiEndpoint.favorite_sync.isEnabled();
    }

    /**
     * Whether this sync accepts responses.
     */
    public boolean acceptsResponses() {
        // Hook for subclasses: returning false makes both strategies skip saving returned
        // favorites, but the ids that were sent are still marked synchronised.
        return true;
    }

    /**
     * Whether this sync allows sync calls.
     */
    public boolean allowsSync() {
        return true;
    }

    protected void postFavoriteChanges(List<FavoriteChange.FavoriteInfo> changes) {
        // DefaultSyncStrategy calls this on the main thread; VoteSyncStrategy calls it on whatever
        // thread applies the response.
        BusProvider.post(new FavoriteChange(changes, this));
    }

    /**
     * Send the sync request to the server
     *
     * @param onFinish Event when the sync is finished.
     */
    protected void sendSyncRequest(OnFinishListener onFinish) {
        // Builds the payload, attaches the response handler and schedules the request; it runs on
        // the sync executor when sync() started it.
        SyncStrategy strategy = createSyncStrategy();

        // Create the payload
        Map<String, List<Integer>> favoritesSent = new HashMap<>();
        JSONObject payload = new JSONObject();

        // buildPayload fills favoritesSent as it goes; the callback below captures the same map,
        // so only the ids actually sent are marked synchronised.
        JSONObject favorites = strategy.buildPayload(favoritesSent);

        // Create the API request
        final ApiRequest apiRequest = EbApiRequest.create(EbApiEndpoint.favorite_sync);

        // If this sync has no data to send
        if (favorites.length() == 0) {
            // When nothing is pending, a plain GET is still sent, and its response is passed to
            // applyResponse like any other.
            apiRequest.get();
        } else {

            // Get the current API version from preferences
            final String apiVersion = Prefs.getDefault().getString2("PREF_FAVORITES_SYNC_VERSION", null);
            try {
                payload.put("version", apiVersion);
                payload.put("favorites", favorites);

            } catch (JSONException e) {
                Log.verbose("FavoriteSyncApi", "JSONException: " + e.getMessage());
            }

            // Set the JSON data
            apiRequest.withJson(payload);
        }

        // Handle the success
        apiRequest.onJsonObject((success, request, response) -> {
            // On failure nothing is marked synchronised, so the same rows are sent again on the
            // next sync.
            if (success) {
                strategy.applyResponse(response, favoritesSent);
            }

            // Posted whether or not the request succeeded.
            BusProvider.post(new OnFavoriteSyncFinished(success));

            // DefaultSyncStrategy only queues its work on the sync executor, so this listener, and
            // the clearing of running in notifyFinished, can run before the favorites are saved
            // and marked.
            if (onFinish != null) {
                onFinish.onFinish(success);
            }
        });

        // These are the same preference keys read for the payload version above and by
        // getLastSyncTimestamp.
        apiRequest.withVersion("PREF_FAVORITES_SYNC_VERSION");
        apiRequest.withDateKey("PREF_FAVORITES_SYNC_LAST_TIMESTAMP");

        // Make the API request
        apiRequest.schedule();
    }

    /**
     * Perform a sync with the server
     */
    public void sync(OnFinishListener onFinish) {

        // Cancels any delayed retry before deciding again, so a direct call replaces a pending
        // retry.
        if (pendingTask != null) {
            pendingTask.dispose();
            pendingTask = null;
        }

        // Do not sync if favorite sync is disabled
        if (!isEndpointEnabled()) {
            // A disabled endpoint counts as success, while a logged-out user counts as failure.
            if (onFinish != null) {
                onFinish.onFinish(true);
            }
            return;
        }

        // Do not sync if the user is not logged in
        if (!AttendeeApi.getInstance().isLoggedIn()) {
            if (onFinish != null) {
                onFinish.onFinish(false);
            }
            return;
        }

        // The update flags are read once, outside the lock; this decision uses those values.
        DatabaseComponent databaseComponent = Product.getInstance().getAppComponent(DatabaseComponent.class);
        boolean isAttendeeUpdating = databaseComponent.getAttendeeDatabaseUpdateUseCase().isUpdating();
        boolean isScheduleUpdating = databaseComponent.getScheduleDatabaseUpdateUseCase().isUpdating();

        synchronized (pendingListeners) {
            // getAndSet lets only the caller that flips running from false to true start a
            // request; every other caller is queued.
            if (!running.getAndSet(true)) {
                // Wrapping onFinish makes the end of this request also drain the queue.
                OnFinishListener finishListener = s -> notifyFinished(onFinish, s);

                // Do not sync if the database is missing or updating
                if (Database.isFreshDatabase() || isScheduleUpdating || isAttendeeUpdating) {

                    // Retry later when nobody waits for the result and an update is running
                    if (onFinish == null && (isScheduleUpdating || isAttendeeUpdating)) {
                        pendingTask = ThreadManager.getInstance().getScheduler().schedule(() -> scheduleSync(), 5, TimeUnit.SECONDS);
                    } else if (onFinish != null) {
                        onFinish.onFinish(false);
                    }

                    // No request was started, so the flag is released for the next caller.
                    running.set(false);
                    return;
                }

                // The request is built and sent on the sync executor, off the caller's thread.
                ThreadManager.getSyncExecutor().execute(() -> runSyncRequest(finishListener));
            } else {
                // Even a call with a null listener queues an entry here, so a follow-up sync still
                // runs when the current one ends.
                pendingListeners.add(s -> {
                    if (onFinish != null) {
                        onFinish.onFinish(s);
                    }
                });
            }
        }
    }


    /**
     * buildPayload maps each list name to the local row ids it sent, and applyResponse receives
     * that same map to mark those rows.
     */
    public interface SyncStrategy {

        JSONObject buildPayload(Map<String, List<Integer>> favoritesSent);

        void applyResponse(JSONObject response, Map<String, List<Integer>> favoritesSent);
    }

    /**
     * Syncs the four lists named by getSyncListNames, sending every unsynchronised row and saving
     * every returned favorite.
     */
    protected class DefaultSyncStrategy implements SyncStrategy {
        protected final String[] syncLists = getSyncListNames();

        @Override
        public JSONObject buildPayload(Map<String, List<Integer>> favoritesSent) {
            JSONObject payload = new JSONObject();

            for (String list : syncLists) {
                Cursor c = null;
                FavoriteFilter filter = new MatchAllFilter();

                // A list name not covered by this switch leaves c null, and addFavoritesToPayload
                // adds nothing for a null cursor.
                switch (list) {
                    case "attendee_list":
                        c = AttendeeFavorites.getUnsynchronisedFavorites();
                        break;
                    case "schedule_list":
                        c = EventFavorites.getUnsynchronisedFavorites();
                        break;
                    case "index_list":
                        c = IndexFavorites.getUnsynchronisedCursor();
                        break;
                    case "venue_list":
                        c = VenueFavorites.getUnsynchronisedCursor();
                        break;
                }
                addFavoritesToPayload(list, payload, c, favoritesSent, filter);
            }
            return payload;
        }

        @Override
        public void applyResponse(JSONObject response, Map<String, List<Integer>> favoritesSent) {
            // Moves the database work onto the sync executor instead of the thread that received
            // the response.
            ThreadManager.getSyncExecutor().execute(() -> applyFavorites(response, favoritesSent));
        }

        private void applyFavorites(JSONObject response, Map<String, List<Integer>> favoritesSent) {

            try {
                for (String list : syncLists) {
                    // Process favorite returned
                    final JSONObject favorites = response.optJSONObject("favorites");

                    // With no "favorites" object, or when responses are not accepted, the saving
                    // step is skipped, but the marking below still runs.
                    if (acceptsResponses() && favorites != null) {
                        final JSONArray array = favorites.optJSONArray(list);

                        // If the list is valid
                        if (array != null && array.length() > 0) {
                            // Update the favorites in a single transaction for speed
                            List<FavoriteChange.FavoriteInfo> updatedFavorites = new ArrayList<>();

                            // All saves for one list share one transaction. It is committed only
                            // if the loop completes; a JSONException from getJSONObject rolls it
                            // back and, through the outer catch, stops the remaining lists and
                            // their marking.
                            SQLiteDatabase database = UserDataBase.getSyncDatabase();
                            try {
                                database.beginTransaction();

                                for (int i = 0; i < array.length(); i++) {
                                    final JSONObject object = array.getJSONObject(i);

                                    // Read all of the data
                                    long designator;
                                    int value;
                                    String timestamp;
                                    // An item missing object_id, value or timestamp is logged and
                                    // skipped, and the rest of the list is still saved.
                                    try {
                                        designator = object.getLong("object_id");
                                        value = object.getInt("value");
                                        timestamp = object.getString("timestamp");
                                    } catch (JSONException e) {
                                        Log.verbose("FavoriteSyncApi", "processSyncResponse: Invalid json in favorites array item: " + i + ": " + response);
                                        continue;
                                    }

                                    // Tries the app's UTC format first. If that fails, ISO 8601 is
                                    // parsed and the string is rewritten in the UTC format, which
                                    // the index, venue and attendee saves take as text. If both
                                    // fail, date stays null and the raw string is passed on.
                                    Date date = DateUtil.parseUtcDateTime(timestamp);
                                    if (date == null) {
                                        date = DateUtil.parseIso8601(timestamp);
                                        if (date != null) {
                                            timestamp = DateUtil.formatUtcDateTime(date);
                                        }
                                    }

                                    DataObject favoriteObject = null;

                                    // Save the favorite info
                                    switch (list) {
                                        case "schedule_list":
                                            Event event = new Event(designator);
                                            final SyncFavorite<Event> favorite = new SyncFavorite<>(date, event, value);
                                            // Schedule favorites go through the FavoriteManager
                                            // with a parsed date; the other lists use their static
                                            // save helpers with the timestamp string.
                                            favoriteManager.saveFavorite(favorite, 1, null);
                                            favoriteObject = event;
                                            break;
                                        case "index_list":
                                            favoriteObject = new Index(designator);
                                            IndexFavorites.saveFavorite((Index) favoriteObject, 1, value, timestamp);
                                            break;
                                        case "venue_list":
                                            favoriteObject = new Venue(designator);
                                            VenueFavorites.saveFavorite((Venue) favoriteObject, 1, null, value, timestamp);
                                            break;
                                        case "attendee_list":
                                            favoriteObject = new Attendee(designator);
                                            AttendeeFavorites.addFavoriteToManager(designator, 1, value, timestamp, 1);
                                            break;
                                    }

                                    updatedFavorites.add(new FavoriteChange.FavoriteInfo(favoriteObject));
                                }
                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }

                            //Switch to UI thread
                            Util.runOnMainThread(() -> postChanges(updatedFavorites));
                        }
                    }

                    // Marks the rows sent for this list after any returned favorites are saved;
                    // this runs even when the response had no array for the list.
                    List<Integer> ids = favoritesSent.get(list);
                    if (ids != null && !ids.isEmpty()) {
                        switch (list) {
                            case "schedule_list":
                                EventFavorites.markSynchronised(ids);
                                break;
                            case "index_list":
                                IndexFavorites.markSynchronised(ids);
                                break;
                            case "venue_list":
                                VenueFavorites.markSynchronised(ids);
                                break;
                            case "attendee_list":
                                AttendeeFavorites.markSynchronised(ids);
                                break;
                        }
                    }

                }

            } catch (JSONException e) {
                Log.verbose("FavoriteSyncApi", "Error when reading the favorites sync response:" + e.getMessage());
            }
        }

        /**
         * Bridges the main-thread Runnable to the outer class's post method.
         */
        private void postChanges(List updatedFavorites) {
            postFavoriteChanges(updatedFavorites);
        }
    }

    /**
     * Syncs only "vote_list", built from unsynchronised index favorites whose detail display type
     * equals votingId, the voting configuration's display type. Unlike the default strategy it
     * saves without a transaction, posts the changes on the calling thread, and a malformed item
     * ends processing through the catch rather than being skipped.
     */
    protected class VoteSyncStrategy implements SyncStrategy {
        private final String[] voteLists = new String[]{
                "vote_list"
        };
        private String votingId;

        public VoteSyncStrategy(String votingId) {
            this.votingId = votingId;
        }

        @Override
        public void applyResponse(JSONObject response, Map<String, List<Integer>> favoritesSent) {
            try {
                for (String list : voteLists) {
                    // Process favorite returned
                    final JSONObject favorites = response.optJSONObject("favorites");

                    if (acceptsResponses() && favorites != null) {
                        final JSONArray array = favorites.optJSONArray(list);

                        // If the list is valid
                        if (array != null && array.length() > 0) {
                            List<FavoriteChange.FavoriteInfo> updatedFavorites = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                final JSONObject object = array.getJSONObject(i);

                                // Read all of the data
                                long designator = object.getLong("object_id");

                                int value = object.getInt("value");
                                String timestamp = object.getString("timestamp");

                                DataObject favorite = null;
                                // Save the favorite info
                                if (list.equals("vote_list")) {
                                    Index curr = new Index(designator);
                                    IndexFavorites.saveFavorite(curr, 1, value, timestamp);
                                    favorite = curr;
                                }

                                updatedFavorites.add(new FavoriteChange.FavoriteInfo(favorite));
                            }

                            postFavoriteChanges(updatedFavorites);
                        }
                    }

                    // The sent index rows are marked only after the returned votes are saved, or
                    // when the response had none.
                    List<Integer> ids = favoritesSent.get(list);
                    if (ids != null && !ids.isEmpty()) {
                        if (list.equals("vote_list")) {
                            IndexFavorites.markSynchronised(ids);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.debugWithThrowable("FavoriteSyncApi", "Error when reading the favorites sync response", e);
            }
        }

        @Override
        public JSONObject buildPayload(Map<String, List<Integer>> favoritesSent) {
            JSONObject payload = new JSONObject();
            for (String list : voteLists) {
                // The filter builds an object for every row it tests, so each candidate row is
                // checked against votingId.
                FavoriteFilter filter = new DisplayTypeFilter("index", votingId);
                Cursor c = list.equals("vote_list") ? IndexFavorites.getUnsynchronisedCursor() : null;
                addFavoritesToPayload(list, payload, c, favoritesSent, filter);
            }
            return payload;
        }
    }

    /**
     * Fields whose JSON key names are looked up through JSONBuilder.
     */
    public enum FavoriteSyncField {
        event_id,
        version,
        object_id,
        timestamp,
        value
    }

    /**
     * Maps each field to its JSON key, which here is always the constant's own name;
     * addFavoritesToPayload creates a new one for each list it builds.
     */
    public static class JSONBuilder {
        private Map<FavoriteSyncField, String> fieldNames;

        public JSONBuilder() {
            this.fieldNames = new HashMap<>();
            this.fieldNames.put(FavoriteSyncField.event_id, "event_id");
            this.fieldNames.put(FavoriteSyncField.version, "version");
            this.fieldNames.put(FavoriteSyncField.object_id, "object_id");
            this.fieldNames.put(FavoriteSyncField.timestamp, "timestamp");
            this.fieldNames.put(FavoriteSyncField.value, "value");
        }

        public String getFieldName(FavoriteSyncField field) {
            return fieldNames.get(field);
        }
    }

    public enum FavoriteObjectType {
        event,
        venue,
        index,
        attendee
    }

    /**
     * Accepts every id, so the default strategy sends all unsynchronised rows.
     */
    public class MatchAllFilter implements FavoriteFilter {
        @Override
        public boolean matches(long id) {
            return true;
        }
    }

    /**
     * Creates an object of objectType for the id and accepts it only when its detail display type
     * equals displayType; a null display type on the object is rejected.
     */
    private class DisplayTypeFilter implements FavoriteFilter {
        private String objectType;
        private String displayType;

        @Override
        public boolean matches(long id) {
            DataObject o = DataObjectUtil.createObject(objectType, id);
            return displayType.equals(o.getDetailsDisplayType());
        }

        private DisplayTypeFilter(String objectType, String displayType) {
            this.objectType = objectType;
            this.displayType = displayType;

        }
    }

    public interface FavoriteFilter {
        boolean matches(long id);
    }

    /**
     * Bus event posted after every response callback, carrying whether the request succeeded.
     */
    public static class OnFavoriteSyncFinished {
        private final boolean success;

        public OnFavoriteSyncFinished(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
