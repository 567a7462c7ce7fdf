package com.pritelor.library.feature.surveys.data.answer

/**
 * Model for a String answer type.
 *
 * @property surveyItemId id of the relating survey item.
 * @property answerId id of the relating answer option.
 * @property value selected by the user.
 */
data class StringAnswer(
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: String
): Answer<String>
