/*
 * Common shape of an answer: a survey item id, an optional answer id and a typed value.
 */
package com.pritelor.library.feature.surveys.data.answer

interface Answer<out T : Any> {
    val answerId: String?
    val surveyItemId: String
    val value: T
}
