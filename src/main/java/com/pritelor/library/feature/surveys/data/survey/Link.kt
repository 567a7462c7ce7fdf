/*
 * Holds one link from a survey to an object, identified by id and type.
 */
package com.pritelor.library.feature.surveys.data.survey

data class Link(
    val id: String,
    val surveyId: String,
    val active: Boolean,
    val objectId: String,
    val objectType: String
)
