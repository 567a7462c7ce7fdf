/*
 * Stores and reads survey answers in a SQLCipher database that arrives asynchronously through an
 * Observable. Each survey and its linked objects map to one answer_set row, answer_survey holds
 * the submitted flag for that set, and answer holds the individual answers keyed by answer_set_id.
 * saveAnswer and cacheSurveyAnswer find or create the answer_set inside a transaction and then
 * write answer_survey and answer rows. loadAnswers joins answer_survey with answer_set and then
 * reads that set's answers. Every public method returns a Flowable that completes without emitting
 * anything when the database has not arrived yet or is closed.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import android.content.ContentValues

import com.pritelor.core.util.query
import com.pritelor.core.util.asSequence
import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.AnswerDataSource
import com.pritelor.library.feature.surveys.data.answer.AnswerResult
import com.pritelor.library.feature.surveys.data.answer.SaveAnswerResult
import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import com.pritelor.library.feature.surveys.util.booleanToInt
import com.pritelor.library.feature.surveys.util.createFlowable
import com.pritelor.library.feature.surveys.util.intToBoolean
import com.pritelor.library.feature.surveys.util.trimIndentNewline
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * Local data source for survey answers.
 */
internal class LocalAnswerDataSource(
    private val databaseObservable: Observable<SQLiteDatabase>
) : AnswerDataSource {

    /**
     * Stays null until the Observable emits, and each later emission replaces it; the public
     * methods copy it to a local so that the null/open check and the queries use the same
     * instance.
     */
    private var database: SQLiteDatabase? = null

    /**
     * Because the subscription runs on the io scheduler, a public method called right after
     * construction can still see a null database and complete empty.
     */
    init {
        databaseObservable.subscribeOn(Schedulers.io())
            .subscribe {
                database = it
            }
    }

    /**
     * Example: [entity "42"] appends " AND entity_id = ? " bound to "42", then the other four
     * clauses bound to "".
     */
    private fun SqlQuery.Builder.addLinkedObjectFilters(
        linkedObjects: List<LinkedObject>
    ): SqlQuery.Builder {
        // Insertion order is kept, so the clauses are appended in this order. All five columns are
        // always filtered, with an empty string bound when their type is missing.
        val linkedIdMap: MutableMap<String, String?> = mutableMapOf(
            "entity_id" to null,
            "session_id" to null,
            "event_code" to null,
            "session_category_id" to null,
            "entity_category_id" to null
        )
        // A later object of the same type overwrites an earlier one, so only the last id counts;
        // types not listed here are ignored.
        linkedObjects.forEach {
            when (it.type) {
                "entity" -> linkedIdMap["entity_id"] = it.id
                "entity_category" -> linkedIdMap["entity_category_id"] =
                    it.id
                "event" -> linkedIdMap["event_code"] = it.id
                "session_category" -> linkedIdMap["session_category_id"] =
                    it.id
                "session" -> linkedIdMap["session_id"] = it.id
            }
        }

        // Every clause starts with AND, so the builder must already hold a where clause; both
        // callers append survey_id first.
        linkedIdMap.forEach { (key, value) -> this.appendWhereArgs(" AND $key = ? ", value ?: "") }
        return this
    }

    /**
     * Builds a [AnswerSurveyTable] query for a survey.
     */
    private fun buildAnswerSurveyQuery(surveyId: String, linkedObjects: List<LinkedObject>): SqlQuery {
        // loadAnswers reads column 1 as answer_set_id and column 2 as submitted, so that order in
        // AnswerSurveyTable.columns must hold.
        val table = (
            """
            answer_survey JOIN answer_set
            ON answer_set_id =
            answer_set.id
            """
        ).trimIndentNewline()

        return SqlQuery.Builder()
            .setTable(table)
            .setColumns(AnswerSurveyTable.columns)
            .appendWhereArgs(" survey_id = ? ", surveyId)
            .addLinkedObjectFilters(linkedObjects)
            .build()
    }

    /**
     * Builds a [AnswerTable] query for an answer set.
     */
    private fun buildAnswerQuery(answerSetId: String): SqlQuery {
        // Selects every answer row of one set; loadAnswers converts them with toAnswer.
        return SqlQuery.Builder()
            .setTable("answer")
            .setColumns(AnswerTable.columns)
            .appendWhereArgs(" answer_set_id = ?", answerSetId)
            .build()
    }

    /**
     * Writes a new answer_survey row with submitted false. With CONFLICT_IGNORE, a row that breaks
     * a table constraint is skipped instead of raising, so an existing row keeps its submitted
     * value when the constraints reject the duplicate.
     */
    private fun insertAnswerSurveyRow(database: SQLiteDatabase, answerSetId: Int) {
        ContentValues().also {
            it.put("answer_set_id", answerSetId)
            it.put("submitted", false.booleanToInt())
        }.also {
            // Only insert the row if doesn't exist yet
            database.insertWithOnConflict(
                "answer_survey",
                null,
                it,
                SQLiteDatabase.CONFLICT_IGNORE
            )
        }
    }

    /**
     * Returns column 0 of the first matching answer_set row, or null when none matches; if several
     * match, only the first is used.
     */
    private fun findAnswerSetId(
        database: SQLiteDatabase,
        surveyId: String,
        linkedObjects: List<LinkedObject>
    ): Int? {
        return database.query(
            SqlQuery.Builder()
                .setTable("answer_set")
                .setColumns(AnswerSetTable.columns)
                .appendWhereArgs(" survey_id = ? ", surveyId)
                .addLinkedObjectFilters(linkedObjects)
                .build()
        ).use {
            if (it.moveToFirst()) {
                it.getInt(0)
            } else {
                null
            }
        }
    }

    private fun findOrInsertAnswerSetId(
        database: SQLiteDatabase,
        surveyId: String,
        linkedObjects: List<LinkedObject>
    ): Int? {
        // A set is created only when the lookup finds none, so repeated saves for the same survey
        // and linked objects reuse one id.
        var answerSetId = findAnswerSetId(database, surveyId, linkedObjects)
        if (answerSetId == null) {
            ContentValues().also {
                it.put("survey_id", surveyId)
                // Only the recognised types get a column; other columns are left out of the
                // insert.
                linkedObjects.forEach { linkedObj ->
                    when (linkedObj.type) {
                        "entity" -> it.put(
                            "entity_id",
                            linkedObj.id
                        )
                        "entity_category" -> it.put(
                            "entity_category_id",
                            linkedObj.id
                        )
                        "event" ->
                            it.put("event_code", linkedObj.id)
                        "session_category" ->
                            it.put("session_category_id", linkedObj.id)
                        "session" ->
                            it.put("session_id", linkedObj.id)
                    }
                }
            }.also {
                // insert returns -1 on failure, and then answerSetId stays null, which makes both
                // callers throw IllegalStateException.
                val insertAnswerSetIdResult =
                    database.insert("answer_set", null, it)

                // Successful insert
                if (insertAnswerSetIdResult > -1) {
                    // The id is re-read with the same filters instead of taking the row id
                    // returned by insert.
                    answerSetId = findAnswerSetId(database, surveyId, linkedObjects)
                }
            }
        }
        return answerSetId
    }

    /**
     * Used only by loadAnswers, when the join returns more than one row.
     */
    private fun createErrorResult(reason: String) = AnswerResult.Error(
        IllegalStateException(reason)
    )

    private fun replaceAnswer(
        database: SQLiteDatabase,
        answerSetId: Int,
        surveyId: String,
        linkedObjects: List<LinkedObject>,
        answer: Answer<*>
    ): SaveAnswerResult {
        // A null from toContentValues counts as -1, the same as a failed replace; replace
        // overwrites a row that collides on a unique key.
        val insertAnswerResult = answer.toContentValues(answerSetId)?.let {
            database.replace("answer", null, it)
        } ?: -1

        // Answer saved successfully
        return if (insertAnswerResult >= 0) {
            SaveAnswerResult.Success(surveyId, linkedObjects, answer)
        } else {
            SaveAnswerResult.Error(
                IllegalStateException("Error saving Answer ${answer.surveyItemId}")
            )
        }
    }

    override fun saveAnswer(
        surveyId: String,
        linkedObjects: List<LinkedObject>,
        answer: Answer<*>
    ): Flowable<SaveAnswerResult> {
        // The check throws at call time, before any Flowable exists, so subscribers never receive
        // this error.
        if (linkedObjects.isEmpty()) {
            throw IllegalArgumentException("No linked objects provided")
        }

        return createFlowable { source ->
            val database = database

            if (database != null && database.isOpen) {
                // The inner block handles SQLiteException. An IllegalStateException, such as no
                // answer set found, passes through it, endTransaction rolls back, and the outer
                // catch emits it as an Error.
                return@createFlowable try {
                    database.beginTransaction()
                    try {
                        // find or insert answer set
                        val answerSetId = findOrInsertAnswerSetId(database, surveyId, linkedObjects)
                            ?: throw IllegalStateException("No valid answer_set.id found")

                        // insert answer survey row
                        insertAnswerSurveyRow(database, answerSetId)

                        // replace answer value
                        source.onNext(replaceAnswer(database, answerSetId, surveyId, linkedObjects, answer))

                        // This also runs when replaceAnswer returned an Error item, so the
                        // answer_set and answer_survey rows are still committed in that case.
                        database.setTransactionSuccessful()
                    } catch (e: SQLiteException) {
                        // A SQLiteException is logged and emitted as an Error item, the transaction
                        // rolls back, and the outer finally still completes the stream.
                        Log.verbose(database.toString(), "SQLException:  " + e.message)
                        source.onNext(SaveAnswerResult.Error(IllegalStateException("Error saving Answer ${answer.surveyItemId}", e)))
                    } finally {
                        // Commits if setTransactionSuccessful ran, otherwise rolls back every
                        // write made since beginTransaction.
                        database.endTransaction()
                    }
                } catch (e: IllegalStateException) {
                    source.onNext(SaveAnswerResult.Error(e))
                } finally {
                    source.onComplete()
                }
            } else {
                source.onComplete()
            }
        }
    }

    override fun loadAnswers(
        surveyId: String,
        linkedObjects: List<LinkedObject>
    ): Flowable<AnswerResult> {
        if (linkedObjects.isEmpty()) {
            throw IllegalArgumentException("No linked objects provided")
        }

        return createFlowable { source ->
            val database = database

            if (database != null && database.isOpen) {
                // The two queries run inside one transaction, so the answers read belong to the
                // answer_survey row just read.
                database.beginTransaction()
                try {
                    // This default (submitted false, no answers) is returned when no answer_survey
                    // row exists yet for this survey and linked objects.
                    val surveyAnswer = SurveyAnswer(surveyId, linkedObjects, false, emptyList())
                    val cursor = database.query(buildAnswerSurveyQuery(surveyId, linkedObjects))
                    cursor.use {
                        source.onNext(
                            when (it.count) {
                                0 -> AnswerResult.Success(listOf(surveyAnswer))
                                1 -> {
                                    it.moveToFirst()
                                    // Read as a string because buildAnswerQuery binds it as a
                                    // where argument.
                                    val answerSetId = it.getString(1)
                                    val submitted = it.getInt(2).intToBoolean()
                                    // Rows that toAnswer cannot convert return null and are
                                    // dropped by mapNotNull.
                                    val answers = database
                                        .query(buildAnswerQuery(answerSetId))
                                        .use { answerCursor ->
                                            answerCursor.asSequence()
                                                .mapNotNull { row -> row.toAnswer() }
                                                .toList()
                                        }

                                    AnswerResult.Success(listOf(surveyAnswer.copy(submitted = submitted,
                                        answers = answers)))
                                }
                                else -> createErrorResult("Invalid number of answer_set.id found")
                            }
                        )
                    }

                    database.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    // A SQLiteException here is only logged: no item is emitted, and the stream
                    // still completes below.
                    Log.verbose(database.toString(), "SQLException:  " + e.message)
                } finally {
                    database.endTransaction()
                }
                source.onComplete()
            } else {
                source.onComplete()
            }
        }
    }

    /**
     * Writes a whole SurveyAnswer, including its submitted flag, in one transaction: the
     * answer_survey row is replaced and then each answer is replaced in turn.
     */
    override fun cacheSurveyAnswer(surveyAnswer: SurveyAnswer): Flowable<AnswerResult> {
        if (surveyAnswer.linkedObjects.isEmpty()) {
            throw IllegalArgumentException("No linked objects provided")
        }

        return createFlowable { source ->
            val database = database

            if (database != null && database.isOpen) {
                return@createFlowable try {
                    database.beginTransaction()
                    try {
                        val answerSetId = findOrInsertAnswerSetId(database, surveyAnswer.surveyId,
                            surveyAnswer.linkedObjects) ?: throw IllegalStateException("No valid answer_set.id found")

                        // Unlike insertAnswerSurveyRow, replace overwrites an existing row, so the
                        // cached submitted value wins.
                        val result =  database.replace(
                            "answer_survey",
                            null,
                            surveyAnswer.toContentValues(answerSetId)
                        )

                        // Survey answer saved successfully
                        if (result > -1) {
                            // The first answer whose save fails throws its reason, and
                            // endTransaction then rolls back the answers already written in this
                            // call as well as the answer_survey row.
                            surveyAnswer.answers
                                .forEach {
                                    // replace answer if successful
                                    val answerResult = replaceAnswer(database, answerSetId,
                                        surveyAnswer.surveyId, surveyAnswer.linkedObjects, it)
                                    // An Error without a reason is not thrown, so the loop goes on
                                    // and the transaction can still commit.
                                    if (answerResult is SaveAnswerResult.Error && answerResult.reason != null) {
                                        throw answerResult.reason
                                    }
                                }
                            source.onNext(AnswerResult.Success(listOf(surveyAnswer)))
                            database.setTransactionSuccessful()
                        } else {
                            // Thrown inside the transaction so that endTransaction rolls back,
                            // then emitted by the outer catch as an Error.
                            throw IllegalStateException("Error saving SurveyAnswer ${surveyAnswer.surveyId}")
                        }
                    } catch (e: SQLiteException) {
                        // Unlike saveAnswer, a SQLiteException emits nothing here; subscribers
                        // only see completion.
                        Log.verbose(database.toString(), "SQLException:  " + e.message)
                    } finally {
                        database.endTransaction()
                    }
                } catch (e: IllegalStateException) {
                    // Catches IllegalStateException thrown from the inner block, including an
                    // answer reason rethrown above when it is of that type.
                    source.onNext(AnswerResult.Error(e))
                } finally {
                    source.onComplete()
                }
            } else {
                source.onComplete()
            }
        }
    }
}
