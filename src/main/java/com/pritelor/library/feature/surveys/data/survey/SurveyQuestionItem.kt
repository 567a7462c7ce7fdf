/*
 * Marker type for survey items that are questions; it adds no members.
 */
package com.pritelor.library.feature.surveys.data.survey

interface SurveyQuestionItem : SurveyItem
