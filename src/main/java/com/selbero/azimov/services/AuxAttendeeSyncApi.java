package com.selbero.azimov.services;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.AttendeeSyncTime;
import com.selbero.azimov.model.AuxAttendeeData;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.RefreshDetailSections;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API for synchronising an aux attendee data table
 */
public class AuxAttendeeSyncApi {

    /** Tag for logging */
    private final static String TAG = "AuxAttendeeSyncApi";

    /** Whether the data has been synchronised */
    private boolean synced;

    /** The profile id of the attendee */
    private String attendeeId;

    /**
     * Constructor
     *
     * @param attendeeId The profile id of the attendee
     */
    public AuxAttendeeSyncApi(String attendeeId) {
        // The sync state is not loaded here; sync() reloads it on every call, so the flag always
        // reflects the stored sync time at that moment.
        this.attendeeId = attendeeId;
    }

    /**
     * Load the sync status
     */
    private void loadSyncState() {

        // Create a local aux attendee data sync time object
        final AttendeeSyncTime attendeeSyncTime = new AttendeeSyncTime(attendeeId);

        // Get whether the sync information is current
        synced = attendeeSyncTime.isSyncCurrent();
    }

    /**
     * Return whether or not the sync API is enabled
     *
     * @return <code>true</code> if the API is enabled, otherwise <code>false</code>
     */
    public static boolean isSyncEnabled() {
        return CONFIG.isAttendeeJsonDataExtensions();
    }

    /**
     * Handle the response
     *
     * @param json The JSON response
     */
    private void handleResponse(final JSONObject json) {

        // Save the aux data
        saveAuxData(json);

        // Indicate that we are synced
        markSynced();

        // Post a message stating that we have updated a section
        BusProvider.post(new RefreshDetailSections());
    }

    /**
     * Handle the result
     *
     * @param success Whether or not the request was successful
     * @param request The API request
     * @param json    The JSON returned from the request
     */
    private void handleResult(boolean success, ApiRequest request, JSONObject json) {

        // If we have succeeded
        if (success) {
            // Saving runs on the background executor, not the callback thread. A failed request
            // does nothing: no sync time is saved, so the next sync() asks the server again.
            ThreadManager.getBackgroundExecutor().execute(() -> handleResponse(json));
        }
    }

    /**
     * Request and parse the attendee data from the server
     */
    private void requestAttendeeData() {

        // If we are not synced
        if (!synced) {

            // If there is not an internet connection
            if (!NetworkUtil.ensureNetwork(R.string.no_connection_message)) {

                // Return without attempting to sync
                return;
            }

            // Create the parameters
            final Map<String, Object> params = new HashMap<>();
            params.put("profile_user_id", attendeeId);

            // Create the API request
            final ApiRequest apiRequest = EbApiRequest.create(EbApiEndpoint.attendee_data);

            // Set the parameters
            apiRequest.get();
            // The attendee id is sent as the profile_user_id parameter of a GET request.
            apiRequest.withParams(params);

            // Handle it
            apiRequest.onJsonObject((success, request, object) -> handleResult(success, request, object));

            // Schedule
            apiRequest.schedule();
        }
    }

    /**
     * Perform the sync with the server
     */
    public void sync() {

        // Load the sync state
        loadSyncState();

        // Process the sync
        requestAttendeeData();
    }

    /**
     * Save the auxiliary data
     *
     * @param json The JSON data to process
     */
    public void saveAuxData(JSONObject json) {

        // Get the keys
        final Iterator<String> iterator = json.keys();

        // Iterate of the keys
        while (iterator.hasNext()) {

            // Get the key
            final String key = iterator.next();
            // Each key is handled on its own. A value that is not a JSON object is logged and
            // skipped, and the remaining keys are still saved.
            try {

                // Create the data object
                final AuxAttendeeData auxAttendeeData = new AuxAttendeeData(attendeeId, key, json.getJSONObject(key));
                // One AuxAttendeeData is saved per top-level response key, tied to this attendee's
                // id.
                auxAttendeeData.save();

            } catch (JSONException e) {
                Log.verbose(TAG, e.getMessage());
            }
        }
    }

    /**
     * Mark the aux attendee data as synchronised
     */
    public void markSynced() {

        // Create a local aux attendee data sync time object
        final AttendeeSyncTime attendeeSyncTime = new AttendeeSyncTime(attendeeId);

        // Save the sync time
        attendeeSyncTime.saveSyncTime();
    }
}
