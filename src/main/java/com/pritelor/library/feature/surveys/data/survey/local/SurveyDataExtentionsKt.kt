/*
 * Converts survey-domain objects to and from SQLite rows. The three ContentValues builders key
 * each field by the column names in LinkTable, SurveyItemTable and SurveyTable. The two Cursor
 * readers rebuild objects by fixed column position, not by name, so the query must have projected
 * that table's COLUMNS array in order. Booleans are written through booleanToInt and read back
 * through intToBoolean, so both directions must keep using that pair.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import android.content.ContentValues
import android.database.Cursor
import com.pritelor.library.feature.surveys.data.survey.Link
import com.pritelor.library.feature.surveys.data.survey.RawSurveyItem
import com.pritelor.library.feature.surveys.data.survey.Survey
import com.pritelor.library.feature.surveys.data.survey.SurveyItem
import com.pritelor.library.feature.surveys.util.booleanToInt
import com.pritelor.library.feature.surveys.util.intToBoolean

internal fun Link.linkToContentValues(): ContentValues = ContentValues().also {
    it.put(LinkTable.idColumn, id)
    it.put(LinkTable.surveyIdColumn, surveyId)
    it.put(LinkTable.activeColumn, active.booleanToInt())
    it.put(LinkTable.objectIdColumn, objectId)
    it.put(LinkTable.objectTypeColumn, objectType)
}

/**
 * Options and parameters are stored as the strings the item already holds, and nothing here parses
 * them.
 */
internal fun RawSurveyItem.rawSurveyItemToContentValues(): ContentValues = ContentValues().also {
    it.put(SurveyItemTable.ID_COLUMN, id)
    it.put(SurveyItemTable.TITLE_COLUMN, title)
    it.put(SurveyItemTable.TYPE_COLUMN, type)
    it.put(SurveyItemTable.QUESTION_TYPE_COLUMN, questionType)
    it.put(SurveyItemTable.ACTIVE_COLUMN, active.booleanToInt())
    it.put(SurveyItemTable.POSITION_COLUMN, position)
    it.put(SurveyItemTable.EXTERNAL_ID_COLUMN, externalId)
    it.put(SurveyItemTable.SURVEY_ID_COLUMN, surveyId)
    it.put(SurveyItemTable.OPTIONS_COLUMN, options)
    it.put(SurveyItemTable.PARAMETERS_COLUMN, parameters)
}

internal fun Survey.surveyToContentValues(): ContentValues = ContentValues().also {
    it.put(SurveyTable.ID_COLUMN, id)
    it.put(SurveyTable.TITLE_COLUMN, title)
    it.put(SurveyTable.ACTIVE_COLUMN, active.booleanToInt())
    it.put(SurveyTable.EXTERNAL_ID_COLUMN, externalId)
    it.put(SurveyTable.VERSION_COLUMN, version)
    it.put(SurveyTable.TYPE_COLUMN, type)
    it.put(SurveyTable.LINK_TYPE_COLUMN, linkType)
    it.put(SurveyTable.LINK_PARENT_COLUMN, linkParent)
    it.put(SurveyTable.VISIBLE_COLUMN, visible.booleanToInt())
}

/**
 * Survey items are not read from this row. The caller supplies them grouped by survey id, and a
 * survey whose id has no entry gets an empty list instead of failing. For example, a lookup
 * holding only "s1" gives survey "s2" no items.
 */
internal fun Cursor.cursorToSurvey(surveyItemsLookup: Map<String, List<SurveyItem>>): Survey = Survey(
    getString(SurveyTable.ID_INDEX),
    getString(SurveyTable.TITLE_INDEX),
    getInt(SurveyTable.ACTIVE_INDEX).intToBoolean(),
    getString(SurveyTable.EXTERNAL_ID_INDEX),
    getString(SurveyTable.VERSION_INDEX),
    getString(SurveyTable.TYPE_INDEX),
    getString(SurveyTable.LINK_TYPE_INDEX),
    getString(SurveyTable.LINK_PARENT_INDEX),
    getInt(SurveyTable.VISIBLE_INDEX).intToBoolean(),
    surveyItemsLookup[getString(SurveyTable.ID_INDEX)] ?: emptyList()
)

/**
 * Yields the raw form, with options and parameters still as stored strings. Index 5 is read as the
 * integer position, so the cursor must follow SurveyItemTable.COLUMNS order.
 */
internal fun Cursor.cursorToSurveyItem(): RawSurveyItem = RawSurveyItem(
    getString(SurveyItemTable.ID_INDEX),
    getString(SurveyItemTable.TITLE_INDEX),
    getString(SurveyItemTable.TYPE_INDEX),
    getString(SurveyItemTable.QUESTION_TYPE_INDEX),
    getInt(SurveyItemTable.ACTIVE_INDEX).intToBoolean(),
    getInt(SurveyItemTable.POSITION_INDEX),
    getString(SurveyItemTable.EXTERNAL_ID_INDEX),
    getString(SurveyItemTable.SURVEY_ID_INDEX),
    getString(SurveyItemTable.OPTIONS_INDEX),
    getString(SurveyItemTable.PARAMETERS_INDEX)
)
