package com.selbero.azimov.model;

import android.database.Cursor;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a question set for the app
 */
public class FeedbackQuestionSet {

    private int setId;
    /**
     * LinkedHashMap keeps questions in sort_order. If a serial is put again, its value changes but
     * its first position stays.
     */
    private Map<Long, FeedbackQuestionObj> questionMap = new LinkedHashMap<>();

    public FeedbackQuestionSet(int setId) {
        this.setId = setId;

        // Get all questions and hydrate
        String[] args = new String[]{String.valueOf(this.setId)};
        // The join to feedback_question drops set rows that point at questions that do not exist.
        Cursor cursor = Database.getSqliteDb().rawQueryArgs("SELECT s.feedback_question_ref as question_serial FROM feedback_set as s " +
                "JOIN feedback_question as q " +
                "WHERE s.feedback_question_ref = q.serial AND " +
                "s.set_id = ? ORDER BY s.sort_order", args);

        while (cursor.moveToNext()) {
            int questionSerial = cursor.getInt(cursor.getColumnIndexOrThrow("question_serial"));
            FeedbackQuestionObj question = new FeedbackQuestionObj(questionSerial);
            questionMap.put(question.getSerial(), question);
        }

        cursor.close();

        // Place them as child objects of their parents keeping order
        for (FeedbackQuestionObj question : questionMap.values()) {
            // getParentSerial loads the question's row, so this loop runs one query per question.
            if (question.getParentSerial() > 0) {
                FeedbackQuestionObj parent = questionMap.get(question.getParentSerial());
                if (parent != null) {
                    parent.addChild(question);
                }
            }
        }
    }

    /**
     * @return the questions from this set
     */
    public Collection<FeedbackQuestionObj> getQuestions() {
        return questionMap.values();
    }

    /**
     * @return the set id
     */
    public int getSetId() {
        return setId;
    }

    /**
     * @return true if this set contains at least one description type question
     */
    public boolean hasDescriptionQuestion() {
        // Each getType call loads its question's row. Questions with an unknown (null) type are
        // skipped.
        for (FeedbackQuestionObj question : questionMap.values()) {
            FeedbackQuestionObj.FeedbackQuestionType type = question.getType();
            if (type != null) {
                if (type == FeedbackQuestionObj.FeedbackQuestionType.DESCRIPTION) {
                    return true;
                }
            }
        }
        return false;
    }
}
