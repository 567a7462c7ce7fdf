/*
 * An answer whose value is a list of strings.
 */
package com.pritelor.library.feature.surveys.data.answer

data class ArrayAnswer(
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: List<String>
) : Answer<List<String>>
