package com.pritelor.integration.linkedin.data.entities

/**
 * Everything is optional here, but ShareV2Serializer requires visibility to be set.
 */
data class ShareUrl(
    val author: String? = null,

    val shareCommentary: String? = null,

    val mediaTitle: String? = null,
    val mediaDescription: String? = null,

    val mediaUrl: String? = null,

    val visibility: Visibility? = null,
) {
    /**
     * Renaming a constant changes the value sent, since its name is serialized directly.
     */
    enum class Visibility {
        // This member share is shared publicly and is visible to anyone
        PUBLIC,
        // This member share is shared only with the connections of the owner
        CONNECTIONS,
    }
}
