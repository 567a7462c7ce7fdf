/*
 * Builds the Gson JSON body for a LinkedIn share post from a ShareUrl. The author and visibility
 * go at the top level, and the lifecycle state is always PUBLISHED. Under specificContent, one
 * ShareContent object holds the commentary, the fixed ARTICLE category and a single media entry.
 * Text fields are wrapped by textObject.
 */
package com.pritelor.integration.linkedin.data

import com.pritelor.integration.linkedin.data.entities.ShareUrl
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class ShareV2Serializer : JsonSerializer<ShareUrl> {

    /**
     * Wraps a string as {"text": value}. Gson's addProperty stores a null text as a JSON null, so
     * the wrapper object is still written.
     */
    private fun textObject(text: String?): JsonObject {
        return JsonObject().apply {
            addProperty("text", text)
        }
    }

    override fun serialize(src: ShareUrl, typeOfSrc: Type, context: JsonSerializationContext): JsonElement = JsonObject().apply {
        with (src) {
            addProperty("author", author)
            addProperty("lifecycleState", "PUBLISHED")
            add("specificContent", JsonObject().apply {
                with (this@ShareV2Serializer) {
                    add("com.linkedin.ugc.ShareContent", JsonObject().apply{
                        add("shareCommentary", textObject(shareCommentary))
                        addProperty("shareMediaCategory", "ARTICLE")
                        // The media array always holds exactly one READY entry, built from
                        // mediaDescription, mediaUrl and mediaTitle.
                        add("media", JsonArray().apply {
                            add(JsonObject().apply {
                                addProperty("status", "READY")
                                add("description", textObject(mediaDescription))
                                addProperty("originalUrl", mediaUrl)
                                add("title", textObject(mediaTitle))
                            })
                        })
                    })
                }
            })
            add("visibility", JsonObject().apply {
                // The !! throws a NullPointerException when visibility is null, so callers must
                // set it. The enum constant's name (PUBLIC or CONNECTIONS) is written as the
                // value.
                addProperty("com.linkedin.ugc.MemberNetworkVisibility", visibility!!.name)
            })
        }
    }
}
