/*
 * Models one surveys tab, named by category, as either a list of title and URL pairs or an empty
 * state. Both are Serializable so they can travel in fragment arguments.
 */
package com.pritelor.websurveys.view

import android.graphics.drawable.Drawable
import java.io.Serializable

sealed class WebSurveysViewModel : Serializable {
    abstract val category: String

    data class ListModel(
        override val category: String,
        val surveyList: List<Survey>
    ) : WebSurveysViewModel() {
        data class Survey(
            val title: String,
            val url: String
        ) : Serializable
    }

    /**
     * The image is transient, so Java serialization drops it and it comes back null.
     */
    data class EmptyModel(
        override val category: String,
        @Transient val image: Drawable?,
        val title: String?,
        val subtitle: String?
    ) : WebSurveysViewModel()
}
