/*
 * Groups a survey's id and title with its submit data and ordered list of items.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.submit.SubmitDTO

data class SurveyDTO(
    val id: String,
    val title: String,
    val submitDTO: SubmitDTO,
    val items: List<SurveyItemDTO>
)
