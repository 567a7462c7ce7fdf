package com.selbero.azimov.services;

import com.pritelor.config.CONFIG;
import com.pritelor.core.AppComponent;
import com.pritelor.core.model.Product;
import com.selbero.azimov.controllers.MeetingController;
import com.selbero.azimov.interfaces.MeetingAdapter;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.MeetingStatusChange;
import com.selbero.azimov.util.Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps local meetings in step with the remote list supplied through the product's meeting
 * adapter.
 */
public class MeetingsApi implements AppComponent {

    // Several responses types from the API
    public enum ResponseType {
        OBJECT, ARRAY
    }

    // Add the meetings to the database and delete others
    public void handleMeetings(boolean success, List<Meeting> meetings) {

        // On failure or a null list, local meetings are left untouched.
        if (!success || meetings == null) {
            return;
        }

        // Builds a comma-separated id list, e.g. "12,15,40".
        final StringBuilder validIds = new StringBuilder();
        for (int i = 0; i < meetings.size(); i++) {
            Meeting meeting = meetings.get(i);
            // Each meeting is saved before the deletion, so every kept id exists locally.
            meeting.save();

            if (validIds.length() > 0) {
                validIds.append(",");
            }

            validIds.append(meeting.getSerial());
        }

        // An empty list gives "", the same argument used when meetings are disabled.
        new MeetingController().deleteExcept(validIds.toString());

        // Notify views of data change
        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BusProvider.post(new MeetingStatusChange());
            }
        });

    }

    // Response from the API which is an object
    private void onObjectResponse(final MeetingAdapter adapter, final boolean success,
                                  final ApiRequest request, final JSONObject object) {
        // A null body produces no processing and no change to stored meetings.
        if (object == null) {
            // Need to handle errors elsewhere
            return;
        }

        // parse the result
        ThreadManager.getApiExecutor().execute(new Runnable() {
            @Override
            public void run() {
                processObject(adapter, success, object);
            }
        });
    }

    // Parse and process the API response
    private void processObject(final MeetingAdapter adapter, final boolean success, JSONObject object) {
        List<Meeting> meetings = adapter.createMeetingParser().parseObject(object);
        handleMeetings(success, meetings);
    }

    // Response from the API which is an array
    private void onArrayResponse(final MeetingAdapter adapter, final boolean success,
                                 final ApiRequest request, final JSONArray array) {
        if (array == null) {
            // Need to handle errors elsewhere
            return;
        }

        // parse the result
        ThreadManager.getApiExecutor().execute(new Runnable() {
            @Override
            public void run() {
                processArray(adapter, success, array);
            }
        });
    }

    // Parse and process the API response
    private void processArray(MeetingAdapter adapter, boolean success, JSONArray array) {
        List<Meeting> meetings = adapter.createMeetingParser().parseArray(array);
        handleMeetings(success, meetings);
    }

    // Sync the remote meetings with the local data
    public void syncMeetings() {

        if (!CONFIG.isMeetingsEnabled()) {
            // delete all meetings if they are disabled
            ThreadManager.getSyncExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    new MeetingController().deleteExcept("");
                }
            });
            return;
        }

        // If no meetings are configured, just exit
        MeetingAdapter adapter = Product.getInstance().createMeetingAdapter();
        // A null adapter means no meeting source is configured, so nothing is requested.
        if (adapter == null) {
            return;
        }

        // Set up the request
        ApiRequest request = adapter.createApiRequest();
        ResponseType responseType = adapter.getResponseType();
        // Only one listener is registered, matching the response shape the adapter declares.
        switch (responseType) {
            case OBJECT:
                request.onJsonObject(new ApiRequest.JsonObjectRequestListener() {
                    @Override
                    public void onResult(boolean success, ApiRequest request, JSONObject object) {
                        onObjectResponse(adapter, success, request, object);
                    }
                });
                break;
            case ARRAY:
                request.onJsonArray(new ApiRequest.JsonArrayRequestListener() {
                    @Override
                    public void onResult(boolean success, ApiRequest request, JSONArray array) {
                        onArrayResponse(adapter, success, request, array);
                    }
                });
                break;
        }

        // Send the API call and process the response
        request.schedule();
    }
}
