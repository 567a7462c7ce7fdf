/*
 * Base for recommendation sources backed by a JSON array response. Subclasses build the request
 * and parse each element, while loadRecommendations schedules the request and routes its result
 * through notifyCallback into the callback. Availability depends on the attendee login state, and
 * rating is not supported.
 */
package com.pritelor.library.feature.recommendations.app.data.remote;

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DefaultRecommendationsApi implements RecommendationsApi<JSONObject> {
    private void notifyCallback(Callback callback, boolean success, ApiRequest request, JSONArray response) {
        if (success) {
            // A successful call with a null body is treated as an empty array, so the callback
            // receives an empty list.
            JSONArray toParse = null == response ? new JSONArray() : response;
            List<ApiRecommendation> recommendations = new ArrayList<>();

            for (int i = 0; i < toParse.length(); i++) {
                JSONObject object = toParse.optJSONObject(i);

                // Elements that are not JSON objects, or that the subclass parses to null, are
                // dropped without notice.
                if (null != object) {
                    ApiRecommendation rec = parseRecommendation(object);
                    // recommendations of the "invalid" type are discarded
                    if (null != rec && !"invalid".equals(rec.getObjectType().getType())) {
                        recommendations.add(rec);
                    }
                }
            }

            callback.onSuccess(recommendations);
        } else {
            // Failures carry no message; the callback gets a null error string.
            callback.onError(null);
        }
    }

    @Override
    public boolean isAvailable(List<RecommendationObjectType> filters) {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // A logged-out user is never available; otherwise only a filter list holding exactly one
        // type equal to "a" also requires canListAttendees.
        return attendeeApi.isLoggedIn() && (
                filters == null ||
                        filters.size() != 1 ||
                        !filters.get(0).getType().equals("a") ||
                        attendeeApi.canListAttendees());
    }

    @Override
    public Completable rate(ApiRecommendation rec, boolean isFavored) {
        return Completable.error(new RecommendationRatingNotSupportedException());
    }

    @Override
    public void loadRecommendations(List<RecommendationObjectType> filters,
                                    final Callback callback) {
        ApiRequest request = createRequest(filters);
        // Registers the JSON-array handler, then schedules; the callback fires from that handler
        // for both success and failure.
        request.onJsonArray((success, request1, response) -> notifyCallback(callback, success, request1, response));
        request.schedule();
    }

    public abstract ApiRequest createRequest(List<RecommendationObjectType> filters);
}
