package com.pritelor.library.feature.recommendations.app.data.remote;

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType;

import io.reactivex.Completable;

import java.util.List;

/**
 * Source of recommendations. T is the raw element type that parseRecommendation accepts.
 */
public interface RecommendationsApi<T> {
    /**
     * Returns true if this API can load recommendations for the given filters.
     *
     * @param filters list of filters provided to API
     * @return true if recommendations can be loaded
     */
    boolean isAvailable(List<RecommendationObjectType> filters);

    /**
     * Parse the recommendation from the given object.
     *
     * @param jsonObject object to parse from
     * @return parsed recommendation
     */
    ApiRecommendation parseRecommendation(T jsonObject);

    /**
     * Rate the recommendation.
     *
     * @param recommendation recommendation to rate
     * @param favored        true if favored, false otherwise
     * @return completable for success/failure
     */
    Completable rate(ApiRecommendation recommendation, boolean favored);

    /**
     * Load recommendations and notify the callback of the result.
     *
     * @param filters list of filters, if any, to limit results by
     * @param callback callback to be notified of result
     */
    void loadRecommendations(List<RecommendationObjectType> filters,
                             Callback callback);

    /**
     * Receives the result of loadRecommendations.
     */
    interface Callback {
        void onSuccess(List<ApiRecommendation> recommendations);

        /**
         * The error may be null; DefaultRecommendationsApi always passes null.
         */
        void onError(String error);
    }
}
