package com.pritelor.library.feature.recommendations.screen.view;

import com.selbero.azimov.interfaces.TagFragmentController;

/**
 * Controller Interface for Matches Fragment
 */
public interface MatchesFragmentController extends TagFragmentController {
    /**
     * Called by the fragment in onResume and on placement change.
     */
    void reload();

    interface RecommendationsRetrievedOnFinishListener {
        /**
         * success is false when retrieval did not succeed.
         */
        void onRecommendationsRetrieved(boolean success);
    }
}
