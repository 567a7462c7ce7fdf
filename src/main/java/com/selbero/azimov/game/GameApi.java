package com.selbero.azimov.game;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.GameUserAction;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main functionality control of the gamification module
 */
public class GameApi {

    private static final String TAG = "com.selbero.azimov.game.GameApi";

    private static final String PREF_LEADERBOARD_JSON_ARRAY = "PREF_LEADERBOARD_JSON_ARRAY";

    private static final String PREF_GAME_TABS_JSON_ARRAY = "PREF_GAME_TABS_JSON_ARRAY";

    private static final String PREF_MENU_ITEM_CLICKED = "PREF_MENU_ITEM_CLICKED";

    private static final String PREF_GAME_USER_GLOBAL_STATS = "PREF_GAME_USER_GLOBAL_STATS";

    // the dictionary of singleton objects
    protected static Map<String, GameApi> instances = new HashMap<>();

    // the list of cached leaders
    private ArrayList<GameLeader> leaders;

    // the list of cached tabs
    private ArrayList<GameTab> tabs;

    // the global stats such as attendee rank and score
    private GameUserGlobalStats globalStats;

    // details of all the actions in the sections
    private Map<String, GameAction> actionsByKey;

    // ids of the user actions currently sent and awaiting a response
    private final Set<Integer> syncingIds = new HashSet<>();

    /**
     * Initialise the game api
     */
    protected GameApi() {
        // empty
    }

    /**
     * Saves the JSONArray of leaders
     *
     * @param json
     */
    private void saveLeaderboardJson(JSONArray json) {
        Prefs.getDefault().putString2(PREF_LEADERBOARD_JSON_ARRAY, json.toString());
    }

    /**
     * Saves the JSONArray of tabs
     *
     * @param sections
     */
    private void saveTabsJson(JSONArray sections) {
        Prefs.getDefault().putString2(PREF_GAME_TABS_JSON_ARRAY, sections.toString());
    }

    /**
     * Synchronises the unsynchronised user game actions with the API and reports the outcome
     * of the last action to the callback
     *
     * @param callback
     */
    private synchronized void syncGameUserActions(
            final @Nullable OnFinishResultListener<String> callback) {

        // get all the unsynced actions from the DB. If there aren't any then exit
        final Cursor cursor = GameUserAction.getUnsynchronised();
        // This return is outside the try, so the finally block does not run and the cursor has to
        // be closed here.
        if (cursor.getCount() == 0) {
            closeCursor(cursor);
            return;
        }

        // try and get the array of JSON and then see if we have a call back
        try {

            // the array of objects to be passed as a JSON array
            final List toClear = new ArrayList(cursor.getCount());
            final JSONArray actions = new JSONArray();

            // move through and generate the json object
            while (cursor.moveToNext()) {

                // basic parameters
                final int id = cursor.getInt(0);
                if (syncingIds.contains(id)) {
                    continue;
                }
                final String key = cursor.getString(1);

                // try and parse the data field
                final String jsonString = cursor.getString(2);
                final String timestamp = cursor.getString(3);

                // create the action
                final JSONObject action = new JSONObject();
                // Locale.US keeps the lower-casing independent of the device locale; for example,
                // the Turkish dotted i is not produced.
                action.put("key", key.toLowerCase(Locale.US));
                // An empty data string sends no "data" field. Data that is not valid JSON throws,
                // which drops the whole batch: nothing is scheduled and nothing is marked.
                if (!TextUtils.isEmpty(jsonString)) {
                    action.put("data", new JSONObject(jsonString));
                }

                // format timestamp
                action.put("timestamp", DateUtil.formatIso8601Utc(DateUtil.parseUtcDateTime(timestamp)));

                // append the action to the array
                actions.put(action);
                toClear.add(id);
            }
            if (toClear.isEmpty()) {
                return;
            }

            // create the request
            final Map<String, Object> params = new HashMap<>();
            // The actions array is sent as one string parameter, not as nested JSON.
            params.put("actions", actions.toString());

            // create the request
            final EbApiRequest request = EbApiRequest.create(EbApiEndpoint.action_add_actions);
            request.withRole();
            request.withParams(params);

            // handle the on json
            request.onJsonObject((success, request1, json) -> onActionsSynced(toClear, callback, success,
                    request1, json));

            // post the request
            syncingIds.addAll(toClear);
            request.schedule();

        } catch (JSONException jsonException) {
            Log.debugWithThrowable(TAG,
                    "Error when building the game actions JSON payload",
                    jsonException);
        } finally {
            // This runs on both success and JSON failure. The request holds only the built JSON,
            // not the cursor.
            closeCursor(cursor);
        }
    }

    /**
     * Perform an action if we can
     *
     * @param actionKey
     * @param data
     * @param callback
     */
    private void processAction(
            final String actionKey,
            final Map<String, Object> data,
            final @Nullable OnFinishResultListener<String> callback) {

        // if game actions are disabled then exit
        if (!CONFIG.isActionsEnabled()) {
            return;
        }

        // if we are not logged in then don't bother
        // UNLESS - we are saving before login
        if (!AttendeeApi.getInstance().isLoggedIn() && !CONFIG.isGameSaveActionsBeforeLogin()) {
            return;
        }

        // if the action is not part of the known actions then exit
        // UNLESS - we are saving before login (we have to save the actions before we know the tabs or the actions)
        if (!isKnownAction(actionKey) && !CONFIG.isGameSaveActionsBeforeLogin()) {
            return;
        }

        // if the action is maxed out exit
        // UNLESS - we are saving before login (we have to save the actions before we know the tabs or the actions)
        if (isThresholdReached(actionKey) && !CONFIG.isGameSaveActionsBeforeLogin()) {
            return;
        }

        // if the action is an index then handle it
        if (GameActionType.NAV_ITEM.toString().equals(actionKey)) {

            // if the index item has been clicked then exit quickly
            final Prefs prefs = Prefs.getDefault();
            final String prefKey = GameApi.PREF_MENU_ITEM_CLICKED + data.get("index");

            // check the preference
            if (prefs.contains2(prefKey)) {
                return;
            }

            // set the value
            prefs.putBoolean2(prefKey, true);
        }

        // log the action in the database
        GameUserAction.logAction(actionKey, data);

        // if this is not an app open and we have network then sync
        if (!GameActionType.APP_OPEN.toString().equals(actionKey)) {
            if (NetworkUtil.isNetworkAvailable()) {
                syncGameUserActions(callback);
            }
        }
    }

    /**
     * Safely close a cursor
     *
     * @param cursor
     */
    private void closeCursor(Cursor cursor) {
        try {
            // A failure while closing is only logged, never propagated.
            cursor.close();
        } catch (Exception e) {
            Log.debugWithThrowable(TAG, "syncGameUserActions close", e);
        }
    }

    /**
     * Returns the singleton instance
     *
     * @return
     */
    public static GameApi getInstance() {

        // There is one lazily created instance per app subtitle, so each subtitle keeps its own
        // in-memory leaders, tabs, stats and action map.
        String subTitle = Model.getAppSubtitle();
        if (!instances.containsKey(subTitle)) {
            instances.put(subTitle, new GameApi());
        }

        return instances.get(subTitle);
    }

    /**
     * Check whether or not it is allowed to interact with the game sync server
     *
     * @return
     */
    private boolean isSyncAllowed() {
        // All three conditions are required. refresh() and fetchTabs() both depend on this gate.
        return CONFIG.isActionsEnabled()
                && AttendeeApi.getInstance().isLoggedIn()
                && Restrictions.getInstance().hasPermission(Restrictions.Permission.action_connections);
    }

    /**
     * Check whether or not the threshold count has been reached for a given action
     *
     * @param key the action key
     * @return true if the user count of the action has reached its positive max uses
     */
    private boolean isThresholdReached(String key) {

        // if the key is invalid then exit
        if (key == null || actionsByKey == null) {
            return false;
        }

        // Lookups use the lower-cased key. A null map means the tabs were never parsed, which
        // counts as "not reached".
        final GameAction action = actionsByKey.get(key.toLowerCase(Locale.US));
        // A max of 0 or below means unlimited. For example, maxUses 5 with a user count of 5 is
        // reached, and a count of 4 is not.
        return action != null
                && action.getMaxUses() != null
                && action.getUser() != null
                && action.getUser().getCount() >= action.getMaxUses()
                && action.getMaxUses() > 0;
    }

    /**
     * Check whether or not this is a known action key
     *
     * @param actionKey the key of the action
     * @return
     */
    private boolean isKnownAction(String actionKey) {
        // CODE is always treated as known, even before any tabs are loaded. Any other key needs
        // the parsed action map.
        if (!GameActionType.CODE.toString().equals(actionKey)) {
            if (actionsByKey == null || actionKey == null) {
                return false;
            }
            if (!actionsByKey.containsKey(actionKey.toLowerCase(Locale.US))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handler for on leaderboard fetched
     *
     * @param success
     * @param apiRequest
     * @param json
     */
    private void onLeaderboardFetched(
            boolean success,
            ApiRequest apiRequest,
            JSONArray json) {

        // The leaderboard is replaced and cached even when the array is empty, unlike the tabs.
        if (success && (json != null)) {
            saveLeaderboardJson(json);
            this.leaders = parseLeaders(json);
            BusProvider.post(new OnLeaderboardUpdated(leaders));
        }
    }

    /**
     * Handler for on tabs fetched
     *
     * @param success
     * @param apiRequest
     * @param json
     */
    private void onTabsFetched(
            boolean success,
            ApiRequest apiRequest,
            JSONArray json) {

        // An empty response keeps the previous in-memory tabs and the saved cache.
        if (success && json != null && json.length() != 0) {
            saveTabsJson(json); // never save an empty set of tabs
            // true posts per-tab and whole-list update events, and the action map is rebuilt.
            this.tabs = parseTabs(json, true);
        }
    }

    /**
     * Handler for on attendee global stats fetched
     *
     * @param success
     * @param apiRequest
     * @param json
     */
    private void onRankFetched(
            boolean success,
            ApiRequest apiRequest,
            JSONObject json) {

        if (success && json != null) {
            updateGlobalStats(json);
        }
    }

    /**
     * Processed from the sync'ing of actions
     *
     * @param toClear
     * @param callback
     * @param success
     * @param currentData
     * @param json
     *
     */
    private void onActionsSynced(
            final List toClear,
            final @Nullable OnFinishResultListener callback,
            final boolean success,
            final ApiRequest currentData,
            final JSONObject json) {

        // check for error
        if (!success || json == null) {
            synchronized (this) {
                syncingIds.removeAll(toClear);
            }
            return;
        }

        // mark the actions as synchronised
        GameUserAction.markSynchronised(toClear);
        synchronized (this) {
            syncingIds.removeAll(toClear);
        }

        // handle the rank if present on the response and letting others listen on the bus
        if (json.has("rank")) {
            this.updateGlobalStats(json.optJSONObject("rank"));
        }

        // report the result of the last action
        if (callback != null) {

            // if there is no response then report no result
            final JSONArray requestData = json.optJSONArray("request");
            // No per-action results reaches the callback as (null, null).
            if (requestData == null || requestData.length() < 1) {
                callback.onFinish(null, null);
                return;
            }

            // get the last item
            final JSONObject lastResponse = requestData.optJSONObject(requestData.length() - 1);
            final boolean lastResponseError = lastResponse.has("error");
            final String lastResponseData = lastResponse.optString("info");
            callback.onFinish(!lastResponseError, lastResponseData);
        }
    }

    /**
     * Process the action dispatching it to the API. Must be in an async space
     *
     * @param serial
     * @param data
     * @param callback
     */
    private void dispatchAction(
            final String serial,
            final Map data,
            final @Nullable OnFinishResultListener<String> callback
    ) {
        // This runs on the ThreadManager thread started by postAction.
        processAction(serial, data, callback);
    }

    /**
     * Loads the global stats from the preferences
     *
     * @return
     */
    private GameUserGlobalStats loadGlobalStats() {
        final Prefs prefs = Prefs.getDefault();
        if (prefs.contains2(PREF_GAME_USER_GLOBAL_STATS)) {
            try {
                // Unparseable stored JSON gives null, and fetchGlobalStats then falls back to
                // empty stats.
                return new GameUserGlobalStats(new JSONObject(
                        prefs.getString2(GameApi.PREF_GAME_USER_GLOBAL_STATS, "{}")));
            } catch (JSONException ignored) {
            }
        }

        return null;
    }

    /**
     * Returns the JSON array object for the leaderboard request
     *
     * @return
     */
    private JSONArray loadLeaderboardJson() {

        JSONArray json = null;

        Prefs prefs = Prefs.getDefault();
        if (prefs.contains2(PREF_LEADERBOARD_JSON_ARRAY)) {
            try {
                // contains2 is checked first, so the null default is not expected to be used here.
                json = new JSONArray(
                        prefs.getString2(PREF_LEADERBOARD_JSON_ARRAY, null));
            } catch (JSONException e) {
                Log.debugWithThrowable(TAG, "Error while parsing leaderboard JSON array from prefs", e);

            }
        }

        return json;
    }

    /**
     * Returns the JSON array or null (on the cached result)
     *
     * @return
     */
    private JSONArray loadTabsJson() {

        JSONArray json = null;

        Prefs prefs = Prefs.getDefault();
        if (prefs.contains2(PREF_GAME_TABS_JSON_ARRAY)) {
            try {
                // contains2 is checked first, so the null default is not expected to be used here.
                json = new JSONArray(
                        prefs.getString2(PREF_GAME_TABS_JSON_ARRAY, null));
            } catch (JSONException e) {
                Log.debugWithThrowable(TAG, "Error while parsing tabs JSON array from prefs", e);
            }
        }

        return json;
    }

    /**
     * Updates the global stats, saves them and posts the change
     *
     * @param json
     */
    private void updateGlobalStats(JSONObject json) {
        // Memory is updated first, then the prefs, then the event is posted, so subscribers
        // calling fetchGlobalStats see the new value.
        globalStats = new GameUserGlobalStats(json);
        saveGlobalStatsJson(json);
        BusProvider.post(new OnGameUserGlobalStatsChanged(globalStats));
    }

    /**
     * Parse a JSON array to a collections of GameLeader objects
     *
     * @param jsonArray
     * @return
     */
    private ArrayList<GameLeader> parseLeaders(JSONArray jsonArray) {

        final ArrayList<GameLeader> out = new ArrayList<>(jsonArray.length());

        // add the JSON mapping objects
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonItem = jsonArray.optJSONObject(i);
            out.add(new GameLeader(jsonItem));
        }

        return out;
    }

    /**
     * Parse a JSON array to a collections of GameTab objects
     *
     * @param sections
     * @return
     */
    private ArrayList<GameTab> parseTabs(JSONArray sections, boolean notification) {

        // create the out array
        final ArrayList<GameTab> out = new ArrayList<>(sections.length());
        // The map is rebuilt from scratch on every parse, so actions of tabs that are gone
        // disappear. A later tab's action with the same key replaces an earlier one.
        this.actionsByKey = new HashMap<>();

        try {

            // build the sections
            for (int i = 0; i < sections.length(); i++) {
                JSONObject jsonSection = sections.getJSONObject(i);
                final GameTab gameTab = GameTabFactory.create(jsonSection);

                // Tabs the factory cannot build are skipped.
                if (gameTab != null) {

                    if (gameTab instanceof GameTabActions) {
                        this.actionsByKey.putAll(((GameTabActions) gameTab).getActionMap());
                    }

                    // add it to the collection
                    out.add(gameTab);

                    // post the tab update
                    if (notification) {
                        BusProvider.post(new OnGameTabUpdated(gameTab));
                    }
                }
            }

            // on the tabs
            if (notification) {
                // A JSONException stops the loop. The partial list and map are kept, and this
                // whole-list event is not posted.
                BusProvider.post(new OnGameTabsUpdated(out));
            }
        } catch (JSONException jsonException) {
            Log.debugWithThrowable(TAG, "error parsing action_get_sections JSON", jsonException);
        }

        return out;
    }

    /**
     * Save the global stats to the Prefs
     *
     * @param json
     */
    private void saveGlobalStatsJson(JSONObject json) {
        Prefs.getDefault().putString2(PREF_GAME_USER_GLOBAL_STATS, json.toString());
    }

    // -- ACTIONS

    /**
     * Refresh method - loads the sections in the background and syncs the user actions.
     * Doesn't fetch the leaderboard data
     */
    public void refresh() {

        // exit if syncing is not allowed
        if (!isSyncAllowed()) {
            return;
        }

        // attempt tab fetch
        try {
            // isSyncAllowed was already checked, so this exception only occurs if permission
            // changes in between. It is only logged.
            fetchTabs();
        } catch (@NonNull GameActionsNoPermissionException exception) {
            Log.verbose(TAG, "No permission to fetch game sections");
        }

        // scan into the DB and schedule for async
        syncGameUserActions(null);
    }

    /**
     * Send a generic action but only if we are logged in (and score is allowed). Note that this
     * will post the action but we can't send the view or data object through
     *
     * @param actionKey
     */
    public void sendAction(final GameActionType actionKey) {
        postAction(actionKey.toString(), null, null);
    }

    /**
     * Send a generic action, with a data object but only if we are logged in (and score is allowed).
     *
     * @param actionKey
     */
    public void sendActionWithData(final GameActionType actionKey, final Map<String, Object> data) {

        // we can't send null actions
        if (actionKey == null) {
            return;
        }

        postAction(actionKey.toString(), data, null);
    }

    /**
     * Send a generic action, with a data object and a callback
     *
     * @param actionKey The action key
     * @param data      The data object
     * @param callback  The callback
     */
    public void sendActionWithCallback(
            final GameActionType actionKey,
            final Map<String, Object> data,
            final OnFinishResultListener<String> callback) {

        // we can't send null actions
        if (actionKey == null) {
            return;
        }

        postAction(actionKey.toString(), data, callback);
    }


    /**
     * Send a generic action, with a data object but only if we are logged in (and score is allowed).
     *
     * @param actionKey
     */
    public void postAction(
            final String actionKey,
            final Map<String, Object> data,
            final @Nullable OnFinishResultListener<String> callback) {

        // Every action path ends here, so all checks, database writes and syncing happen off the
        // caller's thread, and callbacks arrive later.
        ThreadManager.getInstance().execute(() -> dispatchAction(actionKey, data, callback));
    }

    /**
     * Sends a DataObject related action but with a hash of the supplied string
     *
     * @param actionKey
     * @param object
     * @param hash
     */
    public void sendHashedAction(
            final GameActionType actionKey,
            final DataObject object,
            final String hash) {
        postHashedAction(actionKey.toString(), object, hash);
    }

    /**
     * Send a hashed action to the API
     *
     * @param key    The action key
     * @param object The data object of the action
     * @param data   The string for which to create the hash
     */
    public void postHashedAction(
            final String key,
            final DataObject object,
            final String data) {

        // hash the supplied string
        if (!TextUtils.isEmpty(data)) {

            final Map<String, Object> extra = new HashMap<String, Object>();
            // Only the first 7 characters of the SHA-256 result are sent. Empty or null input
            // sends no action at all.
            extra.put("hash", MathUtil.sha256(data).substring(0, 7));
            postObjectAction(key, object, extra, null);
        }
    }

    /**
     * Send the action using the DataObject id (and other details)
     *
     * @param actionKey
     * @param dataObject
     */
    public void sendObjectAction(final GameActionType actionKey, final DataObject dataObject) {
            postObjectAction(actionKey.toString(), dataObject, null, null);
    }

    /**
     * Send the action using the DataObject id (and other details) and with a data map
     *
     * @param actionKey
     * @param dataObject
     */
    public void sendObjectActionWithData(
            final GameActionType actionKey,
            final DataObject dataObject,
            final Map<String, Object> data) {

        postObjectAction(actionKey.toString(), dataObject, data, null);
    }

    /**
     * Post the DataObject action using the object serial and callback
     *
     * @param actionKey
     * @param data
     * @param callback
     */
    public void postObjectAction(
            final String actionKey,
            final DataObject dataObject,
            final Map<String, Object> data,
            final @Nullable OnFinishResultListener<String> callback) {

        final Map<String, Object> params = new HashMap<>();
        // serial and type go in first, so entries in data with the same keys overwrite them.
        params.put("serial", dataObject.getSerial());
        params.put("type", dataObject.getDetailsDisplayType());

        if (data != null) {
            params.putAll(data);
        }

        // dispatch it
        this.postAction(actionKey, params, callback);
    }

    /**
     * Get the action for a given key
     *
     * @param key
     * @return
     */
    public GameAction getAction(String key) {

        // fetchTabs fills the map synchronously from the cached tabs only; network results arrive
        // later. If there is no permission, an empty map is created below, after which this fetch
        // is never tried again.
        if (actionsByKey == null) {
            try {
                fetchTabs();
            } catch (@NonNull GameActionsNoPermissionException exception) {
                Log.verbose(TAG, "No permission to fetch game sections");
            }
        }

        if (actionsByKey == null) {
            actionsByKey = new HashMap<>();
        }

        return actionsByKey.get(key);
    }

    /**
     * Fetches the leaderboard or returns an empty list (not null)
     *
     * @return
     */
    public ArrayList<GameLeader> fetchLeaderboard() {

        // we always make a network request
        final Map<String, Object> params = new HashMap<>();
        // Names are requested with every leaderboard fetch.
        params.put("show_names", "1");

        // create the request
        final EbApiRequest request = EbApiRequest.create(EbApiEndpoint.action_leaderboard);
        request.withRole();
        request.get();
        request.withParams(params);

        // callback
        request.onJsonArray((success, request1, json) -> onLeaderboardFetched(success, request1, json));

        // post the request
        request.schedule();

        // fall back through to the previously cached values
        // if this is populated then return that next
        if (leaders == null) {

            JSONArray json = loadLeaderboardJson();
            if (json != null) {
                this.leaders = parseLeaders(json);
            }
        }

        // if we have no leaders then create blanks
        if (leaders == null) {
            // The return value is never null.
            leaders = new ArrayList<>();
        }

        // return the previously cached. The other app parts will get OnLeaderboardUpdated when the API
        // returns the last leaderboard information
        return leaders;
    }

    /**
     * Fetch the sections with all of the actions in them and user data
     *
     * @return a list of GameTab objects (will not be null)
     * @throws GameActionsNoPermissionException if we do not have permission to perform such an action
     */
    public ArrayList<GameTab> fetchTabs() throws GameActionsNoPermissionException {

        // exit if syncing is not allowed
        if (!isSyncAllowed()) {
            throw new GameActionsNoPermissionException();
        }

        // create the request
        final ApiRequest request = EbApiRequest.create(EbApiEndpoint.action_get_sections);
        request.get();

        // get the sections
        request.onJsonArray((success, request1, json) -> onTabsFetched(success, request1, json));
        request.schedule();

        // prefer the last fetched version and the local cache second
        // if this is populated then return that next
        if (tabs == null) {

            JSONArray json = loadTabsJson();
            if (json != null) {
                this.tabs = parseTabs(json, false);
            }
        }

        // if we have no tabs then populate it with an empty array
        if (tabs == null) {
            this.tabs = new ArrayList<>();
        }

        return tabs;
    }

    /**
     * Get this attendee's global stats
     *
     * @return
     */
    public GameUserGlobalStats fetchGlobalStats() {

        // Unlike fetchTabs, this request is not gated by isSyncAllowed.
        final EbApiRequest request = EbApiRequest.create(EbApiEndpoint.action_get_rank);
        request.withRole();
        request.get();

        // handle the on json
        request.onJsonObject((success, request1, jsonObject) -> onRankFetched(success, request1, jsonObject));

        // schedule
        request.schedule();

        // try and get the cached global stats object
        if (globalStats == null) {
            globalStats = loadGlobalStats();
        }

        // The return value is never null, which GameHeader_F relies on when reading stats.
        if (globalStats == null) {
            globalStats = new GameUserGlobalStats();
        }

        return globalStats;
    }
}
