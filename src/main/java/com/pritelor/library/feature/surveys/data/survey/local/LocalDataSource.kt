/*
 * Stores and reads surveys, their items and their links in an SQLCipher database, and exposes each
 * operation as a Flowable of SurveyResult. The database handle arrives from an observable
 * subscribed in the constructor; while it is missing or closed, both operations emit no result and
 * only complete. getSurveys chooses a query by link type and reads the survey rows. It then runs a
 * second query for those surveys' items and attaches each survey's group with copy. saveSurveys
 * replaces surveys, then items, then links in one transaction.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import android.content.ContentValues
import android.database.Cursor

import com.pritelor.core.util.closeIfOpen
import com.pritelor.core.util.query
import com.pritelor.core.util.asSequence
import com.pritelor.library.feature.surveys.data.survey.Link
import com.pritelor.library.feature.surveys.data.survey.Survey
import com.pritelor.library.feature.surveys.data.survey.SurveyDataSource
import com.pritelor.library.feature.surveys.data.survey.SurveyItem
import com.pritelor.library.feature.surveys.data.survey.SurveyItemTransformer
import com.pritelor.library.feature.surveys.data.survey.SurveyLink
import com.pritelor.library.feature.surveys.data.survey.SurveyResult
import com.pritelor.library.feature.surveys.util.createFlowable
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import com.selbero.azimov.util.Util

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 *  Local data source for surveys.
 */
internal class LocalDataSource(
  private val databaseObservable: Observable<SQLiteDatabase>,
  private val surveyItemTransformer: SurveyItemTransformer
) : SurveyDataSource {

  /**
   * Null until databaseObservable emits on an io thread; each later emission replaces it. Each
   * operation copies it into a local first, so one call works on a single handle.
   */
  private var database: SQLiteDatabase? = null

  init {
    databaseObservable
      .subscribeOn(Schedulers.io())
      .subscribe { this.database = it }
  }

  /**
   * Precondition: the link type must be "all", or this throws; getSurveys only calls it in that
   * case. Only active, visible rows of the link's survey type match, and link_parent is filtered
   * only when set.
   */
  private fun buildAllQuery(link: SurveyLink): SqlQuery {
    if ("all" != link.linkType) {
      throw IllegalArgumentException("Attempting to build a link query for all with type ${link.linkType}")
    }

    return SqlQuery.Builder().let { builder ->
      builder.setTable("survey")
      builder.setColumns(SurveyTable.COLUMNS)

      builder.appendWhereArgs(" active = ? ", 1)
      builder.appendWhereArgs(" AND visible = ? ", 1)
      builder.appendWhereArgs(" AND link_type = ? ", link.linkType)
      builder.appendWhereArgs(" AND type = ? ", link.surveyType)

      if (link.linkParent != null) {
        builder.appendWhereArgs(" AND link_parent = ? ", link.linkParent)
      }

      builder.build()
    }
  }

  /**
   * LEFT JOIN of survey with the link table. With a linkedObject, only surveys that have an active
   * link row for that object's type and id match. Without one, object type and id must be NULL,
   * which also keeps surveys that have no link row at all, because the join fills those columns
   * with NULL.
   */
  private fun buildLinkQuery(link: SurveyLink): SqlQuery {
    return SqlQuery.Builder().let { builder ->
      builder.setTable("survey LEFT JOIN ${LinkTable.tableName} ON survey.id = ${LinkTable.tableName}.${LinkTable.surveyIdColumn}")
      builder.setColumns(SurveyTable.COLUMNS)

      builder.appendWhereArgs(" survey.active = ? ", 1)
      builder.appendWhereArgs(" AND visible = ? ", 1)
      builder.appendWhereArgs(" AND link_type = ? ", link.linkType)
      builder.appendWhereArgs(" AND type = ? ", link.surveyType)

      if (link.linkParent != null) {
        builder.appendWhereArgs(" AND link_parent = ? ", link.linkParent)
      }

      link.linkedObject?.let { linkedObject ->
        builder.appendWhereArgs(" AND ${LinkTable.objectTypeColumn} = ? ", linkedObject.type)
        builder.appendWhereArgs(" AND ${LinkTable.objectIdColumn} = ? ", linkedObject.id)
        builder.appendWhereArgs(" AND ${LinkTable.tableName}.${LinkTable.activeColumn} = ? ", 1)
      } ?: run {
        builder.appendWhere(" AND ${LinkTable.objectTypeColumn} IS NULL ")
        builder.appendWhere(" AND ${LinkTable.objectIdColumn} IS NULL ")
      }

      builder.build()
    }
  }

  /**
   * Ordering by survey id and then position keeps each survey's items in stored order. An empty
   * ids list adds no IN clause, so every active item is read; otherwise the IN clause gets one
   * placeholder per id.
   */
  private fun buildSurveyItemQuery(ids: List<String>): SqlQuery {
    return SqlQuery.Builder().let { builder ->
      builder.setTable(SurveyItemTable.tableName)
      builder.setColumns(SurveyItemTable.COLUMNS)
      builder.appendWhereArgs(SurveyItemTable.ACTIVE_COLUMN + " = ?", 1)
      builder.setOrderBy(SurveyItemTable.SURVEY_ID_COLUMN + ", " + SurveyItemTable.POSITION_COLUMN)
      if (ids.isNotEmpty()) {
        builder.appendWhereArgs(
          " AND " + SurveyItemTable.SURVEY_ID_COLUMN + " in (" + Util.makePlaceholders(ids.size) + ")",
          *ids.toTypedArray())
      }
      return@let builder.build()
    }
  }

  /**
   * Runs in its own transaction and returns a map from survey id to transformed items. The list is
   * created by getOrPut before transform runs, so a survey whose rows all transform to null still
   * maps to an empty list. A SQLiteException is logged and rethrown. The finally block ends the
   * transaction and closes the cursor.
   */
  private fun groupSurveyItems(
    database: SQLiteDatabase,
    ids: List<String>
  ): Map<String, List<SurveyItem>> {
    var groupedItems: Map<String, List<SurveyItem>> = emptyMap()
    database.beginTransaction()
    var cursor: Cursor? = null
    try {
      val items = mutableMapOf<String, MutableList<SurveyItem>>()
      cursor = database.query(buildSurveyItemQuery(ids))
      cursor!!.asSequence().map { cursor.cursorToSurveyItem() }
      .forEach { rawSurveyItem ->
        val surveyItems = items.getOrPut(rawSurveyItem.surveyId, { arrayListOf() })
        surveyItemTransformer.transform(rawSurveyItem)?.let { surveyItems.add(it) }
      }
      groupedItems = items
      database.setTransactionSuccessful()
    } catch (e: SQLiteException) {
      // Errors are logged and passed on to the caller.
      Log.verbose(database.toString(), "SQLException:  ${e.message}")
      throw e
    } finally {
      database.endTransaction()
      cursor?.closeIfOpen()
    }

    return groupedItems
  }

  /**
   * The index within survey.items becomes each raw item's position, so reads return items in list
   * order.
   */
  private fun getRawSurveyItems(survey: Survey): Sequence<ContentValues> {
    return survey.items.asSequence()
    .mapIndexed { index, surveyItem ->
      surveyItemTransformer.toRawSurveyItem(index, survey.id, surveyItem)
    }
    .map { it.rawSurveyItemToContentValues() }
  }

  /**
   * All rows are written with replaceOrThrow inside one transaction, so rows with an existing key
   * are replaced. Success is emitted before setTransactionSuccessful. On a SQLiteException the
   * transaction ends unmarked and Error is emitted instead.
   */
  override fun saveSurveys(links: List<Link>, surveys: List<Survey>): Flowable<SurveyResult> {
    return createFlowable { emitter ->
      val database = database
      if (database != null && database.isOpen) {
        database.beginTransaction()

        try {
          // Save the surveys
          surveys.asSequence()
            .map { it.surveyToContentValues() }
            .forEach { database.replaceOrThrow("survey", null, it) }

          // Save all questions
          surveys.asSequence()
            .flatMap { getRawSurveyItems(it) }
            .forEach { database.replaceOrThrow(SurveyItemTable.tableName, null, it) }

          // Save the links
          links.asSequence()
            .map { it.linkToContentValues() }
            .forEach { database.replaceOrThrow(LinkTable.tableName, null, it) }

          // The result is emitted before the transaction is marked successful. On a
          // SQLiteException an Error is emitted instead.
          if (!emitter.isCancelled) {
            emitter.onNext(SurveyResult.Success(surveys))
          }

          database.setTransactionSuccessful()
        } catch (e: SQLiteException) {
          Log.verbose(database.toString(), "SQLException:  ${e.message}")
          if (!emitter.isCancelled) {
            emitter.onNext(SurveyResult.Error(e))
          }
        } finally {
          database.endTransaction()
        }
      }
      emitter.onComplete()
    }
  }

  override fun getSurveys(surveyLink: SurveyLink): Flowable<SurveyResult> {
    return createFlowable { emitter ->
      val database = database
      if (database != null && database.isOpen) {
        var cursor: Cursor? = null
        var surveys = emptyList<Survey>()
        var result: SurveyResult = SurveyResult.Success(emptyList())
        database.beginTransaction()
        try {
          // Only the exact type "all" uses the survey-only query; every other type goes through
          // the link join.
          val query = if ("all" == surveyLink.linkType) {
            buildAllQuery(surveyLink)
          } else {
            buildLinkQuery(surveyLink)
          }

          cursor = database.query(query)
          // Surveys are built with an empty items map here; their items are attached after this
          // transaction ends.
          surveys = cursor!!.asSequence()
            .map { cursor.cursorToSurvey(emptyMap()) }
            .toList()

          database.setTransactionSuccessful()
        } catch (e: SQLiteException) {
          Log.verbose(database.toString(), "SQLException:  ${e.message}")
          result = SurveyResult.Error(e)
        } finally {
          database.endTransaction()
          cursor?.closeIfOpen()
        }

        // A failed query leaves surveys empty, so its Error is emitted.
        if (surveys.isNotEmpty()) {
          // Example: surveys a and b, with item rows only for a, give a with its items and b with
          // an empty list. If grouping throws, the whole result becomes Error.
          result = try {
            groupSurveyItems(database, surveys.map { survey -> survey.id }).let {
              items ->
              SurveyResult.Success(surveys.map { it.copy(items = items[it.id] ?: emptyList()) })
            }
          } catch (e: SQLiteException) {
            SurveyResult.Error(e)
          }
        }

        // Exactly one result is emitted per call when the database is open, unless the subscriber
        // has cancelled.
        if (!emitter.isCancelled) {
          emitter.onNext(result)
        }

      }
      // Completion is signalled even when no database was available and nothing was emitted.
      emitter.onComplete()
    }
  }

}
