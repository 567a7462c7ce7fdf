package com.pritelor.library.feature.surveys.data.survey.remote

import com.pritelor.library.feature.surveys.data.survey.Link
import com.pritelor.library.feature.surveys.data.survey.Survey

/**
 * The results from fetching surveys from a [RemoteDataSource]
 */
internal sealed class RemoteSurveyResult {
    /**
     * The version may be null, and every survey in the list carries the same value.
     */
    data class Success(
            /**
             * The version of the content
             */
            val version: String?,
            /**
             * The old and new links that were found in the response from the server
             */
            val links: List<Link>,
            /**
             * The old and new Surveys that were found in the response from the server.
             */
            val surveys: List<Survey>) : RemoteSurveyResult()

    /**
     * Produced for a response without data and for any network, parsing or mapping failure.
     */
    data class Error(
            /**
             *  Information about what caused this result to be an error
             */
            val reason: Throwable) : RemoteSurveyResult()
}
