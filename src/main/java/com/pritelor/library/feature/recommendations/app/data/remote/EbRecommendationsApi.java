/*
 * Recommendation source for the matches endpoint. createRequest builds a GET request from the
 * configured match criteria and optional type filters, and parseRecommendation turns each returned
 * element into a DefaultApiRecommendation that the base class collects.
 */
package com.pritelor.library.feature.recommendations.app.data.remote;

import android.util.Log;

import com.pritelor.library.feature.recommendations.app.RecommendationsConfig;
import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.EbApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EbRecommendationsApi extends DefaultRecommendationsApi {
    private static final String TAG = EbRecommendationsApi.class.toString();
    private final RecommendationsConfig config;

    public EbRecommendationsApi(RecommendationsConfig config) {
        this.config = config;
    }

    @Override
    public ApiRequest createRequest(List<RecommendationObjectType> filters) {
        ApiRequest request = EbApiRequest.create(EbApiEndpoint.matches);
        request.get();
        Map<String, Object> params = new HashMap<>();
        // Criteria are sent as a JSON array built from the config's list, and short_codes is
        // always sent as 1.
        params.put("criteria", new JSONArray(config.getMatchCriteria()));
        params.put("short_codes", 1);

        // Filters are added only when the list is non-empty, and each contributes just its type
        // string; for example, two filters of types x and y give filters=[x, y].
        if (filters != null && filters.size() > 0) {
            JSONArray filterJsonArray = new JSONArray();

            for (RecommendationObjectType filter : filters) {
                filterJsonArray.put(filter.getType());
            }

            params.put("filters", filterJsonArray);
        }

        request.withParams(params);

        return request;
    }

    @Override
    public ApiRecommendation parseRecommendation(JSONObject jsonObject) {
        ApiRecommendation returned = null;

        // serial, type, match and match.type are required: if any is missing, getString or
        // getJSONObject throws, the failure is logged and null is returned, which the base class
        // drops.
        try {
            String recommendationSerial = jsonObject.getString("serial");

            RecommendationObjectType objectType = new RecommendationObjectType(jsonObject.getString("type"), null);
            JSONObject matchObject = jsonObject.getJSONObject("match");
            String context = matchObject.getString("type");
            // phrase and serials are optional: a missing phrase becomes an empty string and
            // missing serials an empty list; serial entries are converted with optString.
            String phrase = matchObject.optString("phrase");

            JSONArray serialArray = matchObject.optJSONArray("serials");
            List<String> serialList = new ArrayList<>();

            for (int j = 0; (null != serialArray) && j < serialArray.length(); j++) {
                serialList.add(serialArray.optString(j));
            }

            returned = new DefaultApiRecommendation(recommendationSerial, objectType, context, phrase, serialList);
        } catch (JSONException jsonException) {
            Log.e(TAG, "JSON FAIL", jsonException);
        }

        return returned;
    }
}
