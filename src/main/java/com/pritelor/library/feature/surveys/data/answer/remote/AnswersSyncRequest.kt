package com.pritelor.library.feature.surveys.data.answer.remote

import com.pritelor.library.feature.surveys.data.answer.Answer
import com.google.gson.annotations.SerializedName

/**
 * Request payload for syncing answers
 * @property dataVersion the data version.
 * @property surveys the surveys whose answers are synced
 */
data class AnswersSyncRequest(
        @field:SerializedName("data_version") val dataVersion: String?,
        @field:SerializedName("surveys") val surveys: List<Survey>
) {

    /**
     * Represents a surveys sync object
     * @property id the id of survey
     * @property linkedObjects the objects linked to the survey
     * @property questions the answers to the survey's questions
     */
    data class Survey(
            @field:SerializedName("id") val id: String,
            @field:SerializedName("links") val linkedObjects: List<LinkedObject>,
            @field:SerializedName("questions") val questions: List<Answer<*>>
    ) {

        /**
         * Represents linked object for [Survey]
         * @property id the id of the linked object
         * @property type the type of the linked object
         */
        data class LinkedObject(
                @field:SerializedName("object_id") val id: String,
                @field:SerializedName("object_type") val type: String
        )

    }

}
