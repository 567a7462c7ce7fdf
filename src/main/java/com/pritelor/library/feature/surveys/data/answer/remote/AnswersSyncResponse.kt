/*
 * Models the answer sync reply as Gson fills it: an optional message and error code, plus an
 * optional data block holding the data version and the answered surveys.
 */
package com.pritelor.library.feature.surveys.data.answer.remote

import com.pritelor.library.feature.surveys.data.answer.Answer
import com.google.gson.annotations.SerializedName

data class AnswersSyncResponse(
        @field:SerializedName("msg") var msg: String?,
        @field:SerializedName("error_code") var errorCode: String?,
        @field:SerializedName("data") var data: Data?
) {
    data class Data(
            @field:SerializedName("data_version") var dataVersion: String?,
            @field:SerializedName("surveys") var surveys: List<Survey>?
    ) {

        /**
         * Gson reads questions as Answer values, so each entry takes the nested id, answer and
         * values shape.
         */
        data class Survey(
                @field:SerializedName("id") var id: String?,
                @field:SerializedName("is_submitted") var submitted: Boolean,
                @field:SerializedName("links") var links: List<Link>,
                @field:SerializedName("questions") var questions: List<Answer<*>>?
        ) {
            /**
             * Both fields are nullable, so a link without object_id or object_type still parses.
             */
            data class Link(
                    @field:SerializedName("object_id") var id: String?,
                    @field:SerializedName("object_type") var type: String?
            )
        }
    }
}
