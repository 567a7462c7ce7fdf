/*
 * Gson-mapped body of the survey sync response: a message and an error code beside a data block
 * that carries a data version and the surveys, each with its question items and its links. Strings
 * and lists are nullable, so an absent JSON key reads as null, while each Boolean flag is a
 * non-null primitive.
 */
package com.pritelor.library.feature.surveys.data.survey.remote

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Top-level envelope; msg, data and errorCode are all nullable, and none of them is required by
 * the type.
 */
internal data class SurveysSyncResponse(
    @SerializedName("msg") val msg: String?,
    @SerializedName("data") val data: Data?,
    @SerializedName("error_code") val errorCode: String?
) {

    /**
     * Payload of a sync: dataVersion labels the set of surveys returned alongside it, and both may
     * be missing.
     */
    data class Data(
        @SerializedName("data_version") val dataVersion: String?,
        @SerializedName("surveys") val surveys: List<Survey>?
    ) {
        /**
         * One survey, with isDeleted and isVisible as separate flags, so a survey that is not
         * deleted can still be hidden; linkType and linkParent describe what the survey is
         * attached to.
         */
        data class Survey(
            @SerializedName("id") val id: String?,
            @SerializedName("name") val name: String?,
            @SerializedName("type") val type: String?,
            @SerializedName("external_id") val externalId: String?,
            @SerializedName("is_deleted") val isDeleted: Boolean,
            @SerializedName("is_visible") val isVisible: Boolean,
            @SerializedName("link_type") val linkType: String?,
            @SerializedName("link_parent") val linkParent: String?,
            @SerializedName("items") val items: List<Item>?,
            @SerializedName("links") val links: List<Link>?
        ) {

            /**
             * One question or element of a survey; options and parameters stay raw Gson trees, so
             * their shape is not checked while parsing.
             */
            data class Item(
                @SerializedName("id") val id: String?,
                @SerializedName("text") val text: String?,
                @SerializedName("type") val type: String?,
                @SerializedName("question_type") val questionType: String?,
                @SerializedName("is_required") val isRequired: Boolean,
                @SerializedName("is_deleted") val isDeleted: Boolean,
                @SerializedName("external_id") val externalId: String?,
                @SerializedName("options") val options: JsonArray?,
                @SerializedName("parameters") val parameters: JsonObject?
            )

            /**
             * Ties a survey to an object by objectId and objectType; isDeleted marks a removed
             * link.
             */
            data class Link(
                @SerializedName("id") val id: String?,
                @SerializedName("object_id") val objectId: String?,
                @SerializedName("object_type") val objectType: String?,
                @SerializedName("is_deleted") val isDeleted: Boolean
            )
        }
    }
}
