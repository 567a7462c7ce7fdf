/*
 * An answer whose value is a single Int, keyed by survey item.
 */
package com.pritelor.library.feature.surveys.data.answer

data class NumberAnswer(
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: Int
) : Answer<Int>
